/*
 * Serves the app's own installed package file as an HTTP download over a raw socket. The handler
 * answers every path it is given. handle writes a 200 status line, then attachment, length and
 * package-type headers, then a blank line. It then streams the file body and closes the
 * connection.
 */
package app.share.http;

import android.app.Activity;

import com.solnevik.share.base.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

public class ApkHandler implements RequestHandler {

	public ApkHandler(Activity activity) {
	}

	@Override
	public boolean accept(String path) {
		// Matches every path, null included, because the argument is never read.
		return true;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void handle(HttpRequest request) {
		Socket socket = request.getSocket();
		PrintStream out = null;
		try {
			out = new PrintStream(socket.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileInputStream fileInputStream = null;
		File file = null;
		try {
			// sourceDir is the on-device path of the installed package file, and the
			// Content-Length header below is taken from its size.
			file = new File(AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0).applicationInfo.sourceDir);
			fileInputStream = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		out.println("HTTP/1.1 200 OK");
		out.println("Content-Disposition:attachment;filename=" + "weshare.apk");
		out.println("Content-Length:" + file.length());
		out.println("Content-Type:" + "application/vnd.android.package-archive");
		// The empty line ends the header block, so every byte written after it is body.
		out.println();
		try {
			byte[] bs = new byte[2048];
			int len = -1;
			// Copies the file in chunks of up to 2048 bytes until read returns -1 at end of file.
			while ((len = fileInputStream.read(bs)) != -1) {
				out.write(bs, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		out.flush();
		out.close();
	}

}
