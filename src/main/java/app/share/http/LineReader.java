/*
 * Reads one CRLF-terminated line a byte at a time and returns it with its terminator, or null for
 * a blank line.
 */
package app.share.http;

import java.io.IOException;
import java.io.InputStream;

public class LineReader {

	public static String readLine(InputStream inputStream) throws IOException {
		int oldC = 0;
		int c = 0;
		StringBuilder sb = new StringBuilder();
		// oldC keeps the previous byte, so the loop stops only once a \r is directly followed by
		// \n.
		while (c != -1 && !(oldC == '\r' && c == '\n'))//\r  \n
		{
			oldC = c;
			c = inputStream.read();
			sb.append((char) c);
		}
		String result = sb.toString();
		// A line holding only "\r\n" is the blank line that ends an HTTP header block, and it is
		// reported as null.
		return result == null || result.equals("\r\n") ? null : result;
	}
}
