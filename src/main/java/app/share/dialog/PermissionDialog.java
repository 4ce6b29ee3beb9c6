/*
 * Asks the user to apply or refuse, and only the two buttons can close it because cancelling by
 * back key and by outside touch are both turned off. Each button calls the matching
 * PermissionCallback method when one is set and then dismisses; only the apply path also logs an
 * analytics event.
 */
package app.share.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.solnevik.share.R;
import com.solnevik.share.util.Analytics;

public class PermissionDialog extends BaseDialog {
    public PermissionDialog(Context context) {
        super(context);
    }
    PermissionCallback callback;
    public PermissionDialog setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.first_permission_dialog_layout);
        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.onApply();
                }
                // Logged after the callback returns, so a callback that throws skips the event and
                // the dismiss.
                Analytics.onEvent("award.CK",null);
                dismiss();
            }
        });
        findViewById(R.id.refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.onRefuse();
                }
                dismiss();
            }
        });
    }

    public interface PermissionCallback{
        void onApply();
        void onRefuse();
    }
}
