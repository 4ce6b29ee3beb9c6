/*
 * Hosts the transfer-record tab. Two RecodeListFragment instances, receive (type 1) and send (type
 * 0), share the recode_content container, and the header buttons switch which one is shown.
 * Visibility hints are forwarded to both lists, and each list uses its own hidden state to decide
 * whether to reload.
 */
package com.solnevik.share.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnevik.share.R;
import com.solnevik.share.base.BaseFragment;
import com.solnevik.share.util.Analytics;

/**
 * 传输记录
 */
public class RecodeTabFragment extends BaseFragment implements View.OnClickListener {

    View receiveButton;
    View sendButton;

    RecodeListFragment receiveListFragment;
    RecodeListFragment sendListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment_recode_layout, container, false);
    }

    @Override
    protected void onFirstVisible() {
        Analytics.onEvent("tab.history.IM", null);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Both children stay null until onViewCreated runs.
        dispatchUserVisibility(receiveListFragment, visible);
        dispatchUserVisibility(sendListFragment, visible);
    }

    @Override
    public void onClick(View v) {
        boolean isReceiveTab = v == receiveButton;

        // A click on the already selected button returns before any event is logged or the tab is
        // switched. Otherwise the selected flags and the shown child change together below.
        if(receiveButton.isSelected() == isReceiveTab) return;
        Analytics.onEvent(isReceiveTab ? "tab.history.receive.CK" :
                "tab.history.send.CK", null);
        receiveButton.setSelected(isReceiveTab);
        sendButton.setSelected(!isReceiveTab);
        if(isReceiveTab){
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.show(receiveListFragment);
            transaction.hide(sendListFragment);
            transaction.commit();
        }else {
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.hide(receiveListFragment);
            transaction.show(sendListFragment);
            transaction.commit();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendButton = view.findViewById(R.id.send_button);
        receiveButton = view.findViewById(R.id.receive_button);
        // Each list gets its own Bundle. setArguments keeps the Bundle it is given, so writing 0
        // into the first Bundle again would give both lists type 0.
        Bundle bundle = new Bundle();
        bundle.putInt("recode_type", 1);
        receiveListFragment = new RecodeListFragment();
        receiveListFragment.setArguments(bundle);
        sendListFragment = new RecodeListFragment();
        bundle = new Bundle();
        bundle.putInt("recode_type", 0);
        sendListFragment.setArguments(bundle);
        // The tab starts on receive, which matches the transaction below that hides the send list.
        receiveButton.setSelected(true);
        receiveButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        FragmentTransaction transaction = beginFreshChildTransaction();
        transaction.add(R.id.recode_content,sendListFragment);
        transaction.add(R.id.recode_content,receiveListFragment);
        // The send list is hidden in the same commit it is added in, so its isHidden() check
        // blocks the visibility-hint reload until the send tab is picked.
        transaction.hide(sendListFragment);
        transaction.commit();
    }
}
