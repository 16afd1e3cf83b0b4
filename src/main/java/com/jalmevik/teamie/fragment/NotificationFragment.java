/*
 * Six child fragments sit in one child container; showMode picks one by mode, hides the other
 * added ones, adds the picked one on its first visit and refreshes it on later visits. The mode
 * and the three dot views are static, so the last sub-tab chosen outlives this fragment, and the
 * dots can be reached without an instance while its view exists. The static empty helpers zero one
 * kind of badge, lower the total by what they cleared, and push and redraw the result on the main
 * thread.
 */
package com.jalmevik.teamie.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.activity.ChatActivity;
import com.jalmevik.teamie.database.ContactsDatabase;
import com.jalmevik.teamie.manager.BadgeDisplayManager;
import com.jalmevik.teamie.manager.BadgeManager;
import com.jalmevik.teamie.model.BadgeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications tab of MainActivity2: sub-tabs for chats, notices, interaction news and
 * newcomers, with their red dots. The static helpers clear a kind of badge once its list is seen.
 */
public class NotificationFragment extends Fragment {

    /**
     * Set in onViewCreated and nulled in onDestroyView, so these are null whenever no view exists.
     */
    public static ImageView mRedDotChat;
    public static ImageView mRedDotNotice;
    public static ImageView mRedDotNews;
    /** 1: chats, 2: notices, 3: news, 4: newcomers, 5: comments to me, 6: likes to me (5 and 6 under news) */
    public static int mMode = 2;

    /**
     * Index is mode minus one, so the order here must match the modes and the button order.
     */
    private Fragment[] mFragments;
    private TextView[] mButtons;
    private View mNewsKinds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRedDotChat = (ImageView) view.findViewById(R.id.red_dot_chat);
        mRedDotNotice = (ImageView) view.findViewById(R.id.red_dot_notice);
        mRedDotNews = (ImageView) view.findViewById(R.id.red_dot_news);
        // Fresh instances in mode order 1 to 6, replaced just below by any the child manager still
        // holds.
        mFragments = new Fragment[]{new ChatHistoryFragment(), new NotificationNoticeFragment(),
                new NotificationNewsFragment(), new NotificationComerFragment(),
                new NotificationCommentFragment(), new NotificationLikeFragment()};
        // Children still held by the child manager are reused; a new one stands in only where none is held.
        for (int i = 0; i < mFragments.length; i++) {
            // The tag is the class name, as given in add within showMode; reusing a held child
            // keeps a second copy from being added after a restore.
            Fragment held = getChildFragmentManager().findFragmentByTag(mFragments[i].getClass().getName());
            if (held != null) {
                mFragments[i] = held;
            }
        }
        // The comments and likes to me are reached from the row under the tabs that the news tab shows.
        mNewsKinds = view.findViewWithTag("newsKinds");
        // Button i selects mode i + 1, so this order must match mFragments.
        mButtons = new TextView[]{(TextView) view.findViewById(R.id.btnChat), (TextView) view.findViewById(R.id.btnNotice),
                (TextView) view.findViewById(R.id.btnNews), (TextView) view.findViewById(R.id.btnComer),
                (TextView) view.findViewWithTag("comments"), (TextView) view.findViewWithTag("likes")};
        for (int i = 0; i < mButtons.length; i++) {
            final int mode = i + 1;
            mButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMode(mode);
                }
            });
        }
        // The static mode reopens the last sub-tab chosen, notices on first show.
        showMode(mMode);
        BadgeDisplayManager.updateAllBadge(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRedDotChat = null;
        mRedDotNotice = null;
        mRedDotNews = null;
    }

    /** Shows the sub-tab of the given mode in the child container and lets it reload. */
    public void showMode(int mode) {
        mMode = mode;
        // Before onViewCreated only the mode is kept; the next onViewCreated opens it.
        if (mFragments == null) {
            return;
        }
        Fragment toFragment = mFragments[mode - 1];
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : mFragments) {
            if (fragment != toFragment && fragment.isAdded()) {
                trans.hide(fragment);
            }
        }
        boolean added = toFragment.isAdded();
        if (!added) {
            // Tagged so a later onViewCreated can find and reuse this child.
            trans.add(R.id.layoutNotificationFragment, toFragment, toFragment.getClass().getName());
        }
        // This commit does not throw if the state was already saved; the change may then be lost
        // on restore.
        trans.show(toFragment).commitAllowingStateLoss();
        for (int i = 0; i < mButtons.length; i++) {
            // The news button also stays lit for its two sub-kinds: mode 6 selects buttons 5 and
            // 2.
            boolean selected = i == mode - 1 || (i == 2 && mode > 4);
            mButtons[i].setSelected(selected);
            mButtons[i].setTextColor(getResources().getColor(selected ? R.color.tabbar_item_selected : R.color.tabbar_item_unselected));
        }
        // The sub-kind row shows for modes 3, 5 and 6 and hides for 1, 2 and 4.
        mNewsKinds.setVisibility(mode == 3 || mode > 4 ? View.VISIBLE : View.GONE);
        // A child added in this very call is not told to refresh here; only a return to one
        // already added is.
        if (added) {
            if (toFragment instanceof NotificationNoticeFragment) {
                ((NotificationNoticeFragment) toFragment).Refresh(0);
            } else if (toFragment instanceof NotificationNewsFragment) {
                ((NotificationNewsFragment) toFragment).refreshWhenCome();
            } else if (toFragment instanceof NotificationComerFragment) {
                ((NotificationComerFragment) toFragment).refreshWhenCome();
            } else if (toFragment instanceof NotificationCommentFragment) {
                ((NotificationCommentFragment) toFragment).refreshWhenCome();
            } else if (toFragment instanceof NotificationLikeFragment) {
                ((NotificationLikeFragment) toFragment).refreshWhenCome();
            } else {
                ((ChatHistoryFragment) toFragment).refresh();
            }
        }
    }

    /** The news list holds comments, likes, new followers and new members. */
    public static void emptyNews(Context context) {
        // Clears comments, likes and both newcomer counts in one update.
        empty(context, true, true, true);
    }

    public static void emptyComer(Context context) {
        // Newcomers are new followers and new members together.
        empty(context, false, false, true);
    }

    public static void emptyComment(Context context) {
        empty(context, true, false, false);
    }

    public static void emptyLike(Context context) {
        empty(context, false, true, false);
    }

    /** Redraws the notice dot and the bottom badge for a model whose notice count was lowered. */
    public static void updateNotice(Context context, BadgeModel badgeModel) {
        BadgeDisplayManager.updateAllBadge(context, badgeModel);
    }

    /** The lists call this from their loader threads too, so the badge views are redrawn on the main thread. */
    private static void empty(final Context context, final boolean comment, final boolean like, final boolean comer) {
        // Posting to the main looper makes this safe to call from any thread, and the badge work
        // runs later, not before return.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BadgeModel badgeModel = BadgeManager.getBadge(context);
                // With no stored badge there is nothing to clear or send.
                if (badgeModel == null) {
                    return;
                }
                int cleared = 0;
                if (comment) {
                    cleared += badgeModel.getCommentBadge();
                    badgeModel.setCommentBadge(0);
                }
                if (like) {
                    cleared += badgeModel.getLikeBadge();
                    badgeModel.setLikeBadge(0);
                }
                if (comer) {
                    cleared += badgeModel.getNewFollowerBadge() + badgeModel.getNewMemberBadge();
                    badgeModel.setNewFollowerBadge(0);
                    badgeModel.setNewMemberBadge(0);
                }
                // Example: total 10, comments 3, likes 2 cleared gives 5; a total below what was
                // cleared stops at 0.
                badgeModel.setTotalBadge(Math.max(0, badgeModel.getTotalBadge() - cleared));
                // The same model is sent to the server and database and drawn, so screen and store
                // agree.
                BadgeManager.asyncUpdateBadgeToServerAndDB(context, badgeModel);
                BadgeDisplayManager.updateAllBadge(context, badgeModel);
            }
        });
    }

    /** The chats: one row per conversation with its last text and unread count; a tap opens it. */
    public static class ChatHistoryFragment extends ListFragment {
        /**
         * Backs the adapter; refresh refills this same list in place so the adapter keeps seeing
         * it.
         */
        private List<EMConversation> mConversations = new ArrayList<EMConversation>();

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setListAdapter(new ArrayAdapter<EMConversation>(getActivity(), R.layout.huanxin_row_chat_history, mConversations) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = convertView != null ? convertView
                            : LayoutInflater.from(getContext()).inflate(R.layout.huanxin_row_chat_history, parent, false);
                    EMConversation conversation = getItem(position);
                    List<EMMessage> messages = conversation.getAllMessages();
                    try {
                        // A failed contact lookup is printed and skipped, so the row still gets
                        // its text and count.
                        ContactsDatabase.setContactInfoAnyWay(getContext(), conversation.getUserName(),
                                (TextView) row.findViewById(R.id.name), (ImageView) row.findViewById(R.id.avatar));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((TextView) row.findViewById(R.id.message)).setText(messages.isEmpty() ? ""
                            : messages.get(messages.size() - 1).getBody().getMessage());
                    TextView unread = (TextView) row.findViewById(R.id.unread_msg_number);
                    unread.setText("" + conversation.getUnreadMsgCount());
                    // INVISIBLE keeps the count's space so rows line up.
                    unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                    return row;
                }
            });
            // Fills the list on first show; onResume and showMode refresh it later.
            refresh();
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("userId", mConversations.get(position).getUserName());
            startActivity(intent);
        }

        public void refresh() {
            mConversations.clear();
            mConversations.addAll(EMChatManager.getInstance().getAllConversations().values());
            // The adapter is set only in onViewCreated, so an earlier call only refills the list.
            if (getListAdapter() != null) {
                ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Picks up messages that arrived while this list was off screen.
            refresh();
        }
    }
}
