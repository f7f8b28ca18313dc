/*
 * Lists stored accounts in a dialog, most recent login first, followed by one extra row for adding
 * a new account. The constructor picks a theme from the account count and keeps the list. onCreate
 * runs when the dialog is first shown; it sizes the root layout, sets the title and attaches an
 * AccountAdapter. A row click reads the AccountInfo stored as that row's tag and passes it to the
 * SwitchCallback, or calls newAccount when the tag is null. refresh resizes the dialog and swaps
 * the adapter's list in place. The callback must be set before any click or back press, since both
 * call it without a check.
 */
package com.nearme.gamecenter.open.core.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.framework.AccountManager.AccountInfo;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.ImageGetter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SwitchAccountDialog extends BaseDialog {
    /**
     * -1 means no title was supplied, and onCreate falls back to the switch_account string.
     */
    private int mTitleRes = -1;
    private ListView accountView;
    private List<AccountInfo> users;
    private SwitchCallback mSwitchCallback;
    private AccountAdapter mAccountAdapter;

    public void setmSwitchCallback(SwitchCallback mSwitchCallback) {
        this.mSwitchCallback = mSwitchCallback;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The row's tag is used rather than its position. The new-account row never gets a
            // tag, so it yields null.
            AccountInfo user = (AccountInfo) view.getTag();
            if (user == null) {
                mSwitchCallback.newAccount();
            } else {
                mSwitchCallback.selected(user);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GetResource.getLayoutResource("dialog_account_switch"));
        View root = findViewById(GetResource
                .getIdResource("dialog_switch_account_root"));
        ViewGroup.LayoutParams layout = root
                .getLayoutParams();
        // Exactly one account keeps the layout's own height. Any other count, including zero or
        // ten, gets the fixed three-row height, and longer lists scroll inside it.
        layout.height = users.size() == 1 ? layout.height : getContext()
                .getResources().getDimensionPixelSize(
                        GetResource
                                .getDimenResource("dialog_switch_account_height_three"));
        root.setLayoutParams(layout);
        accountView = (ListView) findViewById(GetResource
                .getIdResource("dialog_switch_account_list_view"));
        TextView title = (TextView) findViewById(GetResource.getIdResource("dialog_title"));
        title.setText(mTitleRes != -1 ? mTitleRes : GetResource.getStringResource("switch_account"));
        mAccountAdapter = new AccountAdapter(getContext(),
                users);
        accountView.setAdapter(mAccountAdapter);
        accountView.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * The adapter is updated only after onCreate has created the list and adapter. Before that,
     * there is no layout to change, and onCreate still shows the list given to the constructor.
     */
    public void refresh(List<AccountInfo> users) {
        View root = findViewById(GetResource
                .getIdResource("dialog_switch_account_root"));
        if (root == null) {
            return;
        }
        ViewGroup.LayoutParams layout = root
                .getLayoutParams();
        layout.height = users.size() == 1 ? layout.height : getContext()
                .getResources().getDimensionPixelSize(
                        GetResource
                                .getDimenResource("dialog_switch_account_height_three"));
        root.setLayoutParams(layout);
        root.invalidate();
        if (accountView != null && mAccountAdapter != null) {
            mAccountAdapter.setUsers(users);
            mAccountAdapter.notifyDataSetChanged();
        }
    }

    public SwitchAccountDialog(Context context, List<AccountInfo> users,int titleRes) {
        // The theme is chosen once from the initial count; refresh does not change it.
        super(context, users.size() == 1 ? GetResource
                .getStyleResource("Theme_Dialog_Custom_SwitchAccount") : GetResource
                .getStyleResource("Theme_Dialog_Custom_SwitchAccount_Three"));
        this.users = users;
        mTitleRes = titleRes;
    }

    static class AccountAdapter extends BaseAdapter {

        private Context mContext;

        private LayoutInflater inflater;

        private List<AccountInfo> users;

        // most recent login first
        private Comparator<AccountInfo> mComparator = new Comparator<AccountInfo>() {

            @Override
            public int compare(AccountInfo lhs, AccountInfo rhs) {
                if (lhs.getLastLoginDate() != null && rhs.getLastLoginDate() != null) {
                    // Arguments are swapped, so a later date sorts first. A pair where either date
                    // is null compares as equal.
                    return rhs.getLastLoginDate().compareTo(lhs.getLastLoginDate());
                }
                return 0;
            }
        };

        public AccountAdapter(Context ctx, List<AccountInfo> users) {
            this.mContext = ctx;
            inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            try {
                // Collections.sort reorders the caller's list in place. If the sort throws, the
                // exception is ignored and the list is used in whatever order it is left.
                Collections.sort(users, mComparator);
            } catch (Exception e) {
                // do nothing
            }
            this.users = users;
        }

        @Override
        public int getCount() {
            // The extra slot is the trailing new-account row, so an empty list still gives a count
            // of 1.
            return users.size() + 1;
        }

        @Override
        public AccountInfo getItem(int position) {
            if (position < users.size()) {
                return users.get(position);
            } else {
                // Only position == users.size(), the new-account row, reaches here.
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used by this dialog; the click listener relies on view tags instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a fresh row and the two row layouts
            // are never recycled into each other.
            View view = null;
            if (position < users.size()) { // account
                view = inflater.inflate(GetResource.getLayoutResource("dialog_account_switch_item"), parent,
                        false);
                ImageView headIcon = (ImageView) view.findViewById(GetResource.getIdResource("head_user_icon"));
                TextView userName = (TextView) view.findViewById(GetResource.getIdResource("head_user_txt"));
                TextView account = (TextView) view.findViewById(GetResource.getIdResource("head_user_account"));
                AccountInfo user = getItem(position);

                // mOnItemClickListener reads this tag to identify the chosen account.
                view.setTag(user);
                if (user != null && !TextUtils.isEmpty(user.getProfilePicture())) {
                    // An ImageGetter is started each time the row is built, to load the profile
                    // picture into headIcon.
                    new ImageGetter(headIcon).execute( user.getProfilePicture());
                }
                // Username wins; nickname is shown only when the username is empty.
                if (TextUtils.isEmpty(user.getUsername())) {
                    userName.setText(user.getNickname());
                } else {
                    userName.setText(user.getUsername());
                }
                String account_str;
                // The second line is chosen in order: mobile, then email, both formatted with the
                // same string. Otherwise a VISITOR_LOCKED status gives the not-binded text, and
                // any other status gives the visitor text.
                if (!TextUtils.isEmpty(user.getMobile())) {
                    account_str = mContext.getString(
                            GetResource.getStringResource("fragment_mine_user_account"), user.getMobile());
                } else if (!TextUtils.isEmpty(user.getEmail())) {
                    account_str = mContext.getString(
                            GetResource.getStringResource("fragment_mine_user_account"), user.getEmail());
                } else if (user.getStatus().equalsIgnoreCase("VISITOR_LOCKED")) {
                    account_str = mContext.getString(GetResource
                            .getStringResource("switch_account_not_binded"));
                } else {
                    account_str = mContext.getString(GetResource
                            .getStringResource("switch_account_visitor"));
                }
                account.setText(account_str);
            } else { // new account
                view = inflater.inflate(
                        GetResource.getLayoutResource("dialog_account_switch_item_new"),
                        parent, false);
            }
            return view;
        }

        public void setUsers(List<AccountInfo> users) {
            try {
                // Applies the same sort as the constructor. The caller must still call
                // notifyDataSetChanged, as refresh does.
                Collections.sort(users, mComparator);
            } catch (Exception e) {
            }
            this.users = users;
        }

    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The callback runs after the dialog's own back handling, so the dialog has already been
        // dismissed or cancelled by then.
        mSwitchCallback.onBackPressed();
    }
    
    /**
     * Receives the dialog's outcome: a chosen account, a request for a new account, or a back
     * press.
     */
    public interface SwitchCallback {
        void selected(AccountInfo user);

        void newAccount();
        
        void onBackPressed();
    }
}
