/*
 * Profile editor for the user's display name and one of twelve avatars, stored through
 * UserIdentity. The "from_main" extra selects the mode. Without it, the screen is a first-run
 * step: the back key is ignored and the button continues to MainActivity. With it, the button
 * reads Save, a close button appears, back works, and the screen returns RESULT_OK. Taps in the
 * avatar grid write the chosen index into selectedHead and refresh the grid and preview; the
 * button saves the current name with that index.
 */
package com.solnevik.share.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevik.share.R;
import com.solnevik.share.base.BaseActivity;
import com.solnevik.share.ui.MainActivity;
import com.solnevik.share.util.AppConfigStore;
import com.solnevik.share.util.LengthLimitWatcher;
import com.solnevik.share.util.UserIdentity;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    HeadAdapter headAdapter;
    private View closeButton;
    private GridView headGroup;
    private EditText userNameInput;
    private ImageView userHead;
    private TextView nextButton;
    /**
     * Index into UserIdentity.avatarIds; starts as the stored value and changes with taps in the
     * grid.
     */
    private int selectedHead = 0;
    /**
     * Read from the Intent in onCreate before initViews, which uses it for the button text, the
     * close button and the save below.
     */
    private boolean fromMain = false;

    private void initViews() {
        closeButton = findViewById(R.id.close);
        headGroup = findViewById(R.id.head_group);
        userNameInput = findViewById(R.id.user_name);
        // Attached before the setText below, so the stored name also passes through this watcher.
        LengthLimitWatcher watcher = new LengthLimitWatcher(userNameInput);
        userNameInput.addTextChangedListener(watcher);
        userHead = findViewById(R.id.user_head);
        selectedHead = UserIdentity.getUserHead();
        userHead.setImageResource(UserIdentity.getAvatarResId());
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        //返回按钮 点击关闭
         closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        String storeUserName = UserIdentity.getUserName();
        if (fromMain) {
            nextButton.setText("Save");
            closeButton.setVisibility(View.VISIBLE);
        }
        userNameInput.setText(storeUserName);

        if(!TextUtils.isEmpty(storeUserName)){
            userNameInput.setSelection(userNameInput.getText().length());

            //检查储存的数据
            int useNameLength = userNameInput.getText().length();
            int storNameLength = storeUserName.length();
            // If the field ends up holding text of a different length than the stored name, in
            // "from_main" mode the field's text is saved at once with the current avatar, so
            // storage matches what is shown.
            if(fromMain && useNameLength!=storNameLength){
                UserIdentity.saveUser(userNameInput.getText().toString(), selectedHead);
            }
        }
        // The button stays disabled while the name is empty; the TextWatcher below keeps this in
        // step as the user types.
        nextButton.setEnabled(!TextUtils.isEmpty(userNameInput.getText().toString()));
        headAdapter = new HeadAdapter();
        headGroup.setAdapter(headAdapter);
        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nextButton.setEnabled(!TextUtils.isEmpty(userNameInput.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 拦截返回键
     */
    @Override
    public void onBackPressed() {
        // In first-run mode the back key does nothing, so the user has to enter a name and press
        // the button.
        if (fromMain) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        String userName = userNameInput.getText().toString();

        // Guards the save even though the button is disabled while the name is empty.
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "please input Your Name", Toast.LENGTH_LONG).show();
            return;
        }
        // Records that a profile has been saved at least once.
        AppConfigStore.getInstance().putBoolean("save_user_info_first", true);
        UserIdentity.saveUser(userName, selectedHead);
        if (!fromMain) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_edit_activity_layout);
        if (getIntent() != null) {
            fromMain = getIntent().getBooleanExtra("from_main", false);
        }
        initViews();
    }

    public class HeadAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Fixed at twelve, so UserIdentity.avatarIds must hold at least twelve entries for
            // bindHead's positions 0 to 11.
            return 12;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HeadViewHolder headViewHolder;
            // Recycled rows carry their holder in the view tag, set in the HeadViewHolder
            // constructor.
            if (convertView != null) {
                headViewHolder = (HeadViewHolder) convertView.getTag();
            } else {
                headViewHolder = new HeadViewHolder(parent);
            }
            headViewHolder.bindHead(position);
            return headViewHolder.itemView;
        }
    }

    public class HeadViewHolder implements View.OnClickListener {
        public View itemView;
        private ImageView headImage;
        private int headIndex;
        View selectView;

        public HeadViewHolder(ViewGroup parent) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_edit_head_item_layout, parent, false);
            headImage = itemView.findViewById(R.id.item_head);
            selectView = itemView.findViewById(R.id.select);
            itemView.setOnClickListener(this);
            itemView.setTag(this);
        }

        public void bindHead(int position) {
            headIndex = position;
            headImage.setImageResource(UserIdentity.avatarIds.get(position));
            // Only the cell whose index equals selectedHead shows the marker, so at most one cell
            // is marked.
            selectView.setVisibility(headIndex == selectedHead ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Updating selectedHead and calling notifyDataSetChanged rebinds every visible cell,
            // which moves the marker; nothing is saved until the button is pressed.
            selectedHead = headIndex;
            userHead.setImageResource(UserIdentity.avatarIds.get(headIndex));
             headAdapter.notifyDataSetChanged();
        }
    }
}
