/*
 * Shows a two-button confirmation dialog whose message and button labels come from string resource
 * ids given to the constructor. The ids are only stored at construction and applied in onCreate
 * once the layout is inflated. Each button click calls the matching ActionCallback method, if one
 * is set, and then dismisses the dialog, so the callback runs while the dialog is still showing.
 */
package app.share.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnevik.share.R;

public class ActionDialog extends BaseDialog {
    /**
     * Each of the three ids is passed to setText, so each must name a string resource.
     */
    private int messageRes;
    private int negativeRes;
    private int positiveRes;

    private TextView messageView;
    private TextView negativeButton;
    private TextView positiveButton;

    private ActionCallback callback;
    public ActionDialog(Context context, int message,int negative,int positive) {
        super(context);
        messageRes = message;
        negativeRes = negative;
        positiveRes = positive;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_layout);
        messageView = (TextView) findViewById(R.id.content);
        positiveButton = (TextView) findViewById(R.id.right_button);
        negativeButton = (TextView) findViewById(R.id.left_button);
        messageView.setText(messageRes);
        negativeButton.setText(negativeRes);
        positiveButton.setText(positiveRes);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.onNegative();
                }
                dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.onPositive();
                }
                dismiss();
            }
        });
    }

    /**
     * Returns this for chaining after the constructor; the field is read at click time, so setting
     * it after show still takes effect.
     */
    public ActionDialog setCallback(ActionCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface ActionCallback{
        void onPositive();
        void onNegative();
    }

}
