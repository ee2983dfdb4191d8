/*
 * Shows a paged list of system messages for the message type passed to newInstance. Each onResume
 * reloads page 1 into the adapter, and scrolling to the end appends later pages. The page counter
 * is shared by both request paths: loadMessages resets it and the load-more path moves it up and
 * down. Tapping a row opens a detail screen picked by the message's own type. A long press asks
 * for confirmation, then deletes the message on the server and removes the row. Every request runs
 * on an IO thread, delivers its result on the main thread, and is kept in the subscriptions list
 * inherited from BaseFragment.
 */
package com.example.nagoya.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.activity.MessageCenterSystemDetailActivity;
import com.example.nagoya.activity.MyIssuedetailActivity;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.SystemMessageResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import rx.Subscriber;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

public class MessageCenterSystemFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the message type and onCreate reads it back.
     */
    public static final String TYPE_KEY = "MessageCenterSystemFragment.type";

    private XRecyclerView recyclerView;

    private SystemMessageAdapter adapter;
    /**
     * Number of the last requested page. loadMessages sets it to 1, and the load-more path raises
     * or lowers it.
     */
    private int page = 1;
    /**
     * Message category read from the arguments and sent with every list request. It stays fixed
     * for the fragment's life.
     */
    private int type;

    /**
     * Puts the type in the arguments so the framework can restore it when it recreates the
     * fragment. onCreate reads the arguments without a null check, so the fragment must be created
     * through this factory.
     */
    public static MessageCenterSystemFragment newInstance(int type) {
        MessageCenterSystemFragment fragment = new MessageCenterSystemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_KEY, type);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = getArguments().getInt(TYPE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_message_center_system, container, false);
        initView(contentView);

        return contentView;
    }

    /**
     * Because the list reloads on every resume, coming back to this screen replaces any pages
     * appended by scrolling with page 1 again.
     */
    @Override
    public void onResume() {
        super.onResume();

        //get messages from server
        loadMessages();

    }

    /**
     * Shows a blocking loading dialog while page 1 is requested. The adapter is created on the
     * first successful load and only handed the new list after that, so the same adapter stays
     * attached across resumes. A network error closes the dialog with no message; a code other
     * than "200" shows the server's message instead.
     */
    private void loadMessages() {
        LoadingDialog.show(getActivity());

        // Resetting here means the next scroll after a reload asks for page 2 again.
        page = 1;
        Subscription subscription = ApiClient.create(ApiUrls.SystemMessageListApi.class,
                UserSession.GETINSTANCE
                        .getSession())

                .listSystemMessages(page, type)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onNext(Object target) {

                        // The observer is untyped, so the reply is cast to the expected result
                        // type before it is handled.
                        handleResult(((SystemMessageResult) target));
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        LoadingDialog.dismiss();
                    }

                    // Runs on the thread chosen by observeOn(AndroidSchedulers.mainThread()) above
                    // (the main thread), since it touches views and the adapter.
                    public void handleResult(SystemMessageResult result) {
                        LoadingDialog.dismiss();

                        if ("200".equals(result.getResult().getCode())) {
                            // Clears a no-more state left by an earlier empty page, so scrolling
                            // can load again after a refresh.
                            recyclerView.setNoMore(false);
                            if (adapter == null) {
                                adapter = new SystemMessageAdapter(result.getData().getList());
                                recyclerView.setAdapter(adapter);
                            } else {
                                // The list object from the reply becomes the adapter's backing
                                // list, and later pages are appended into it.
                                adapter.setMessages(result.getData().getList());
                            }
                        } else {

                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });

        subscriptions.add(subscription);

    }


    private void initView(View contentView) {
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.recycler_view);

        // The progress styles are integers kept as string resources, so parseInt throws if either
        // resource is not a number.
        recyclerView.setLoadingMoreProgressStyle(Integer.parseInt(getString(R.string.load_more_style)));
        recyclerView.setRefreshProgressStyle(Integer.parseInt(getString(R.string.refresh_style)));

        View emptyView = contentView.findViewById(R.id.line_layout_empty);
        // XRecyclerView shows this view in place of the list when the adapter has no rows.
        recyclerView.setEmptyView(emptyView);

        // Pull-to-refresh is off because onResume already reloads; only the load-more callback onLoadMore()
        // does anything.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The page goes up before the request and is rolled back on an error or a failed
                // reply; an empty reply keeps it, so the next scroll asks for the page after it.
                page++;
                loadMoreMessages();
            }
        });
        recyclerView.setLayoutManager(new HPLinearLayoutManager(getActivity()));

    }

    /**
     * Sends the page that onLoadMore has already raised, with no loading dialog; the list footer
     * shows progress instead. Trace: page 1 is shown and a scroll asks for page 2. A non-empty
     * reply is appended and page stays 2. An error or a code other than "200" sets page back to 1.
     * A null or empty list keeps page at 2 and calls setNoMore(true), which stops load-more until
     * loadMessages clears it.
     */
    private void loadMoreMessages() {

        Subscription subscription = ApiClient.create(ApiUrls.SystemMessageListApi.class, UserSession.GETINSTANCE.getSession())
                .listSystemMessages(page, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object target) {

                        handleResult(((SystemMessageResult) target));
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // loadMoreComplete() is called on error and on success so the load-more spinner always
                        // stops.
                        page--;
                        recyclerView.loadMoreComplete();
                    }

                    public void handleResult(SystemMessageResult result) {

                        recyclerView.loadMoreComplete();

                        if ("200".equals(result.getResult().getCode())) {

                            List<SystemMessageResult.DataBean.ListBean> list = result.getData().getList();
                            if (list != null && list.size() > 0) {
                                // Appended after the rows already shown.
                                adapter.addMessages(list);
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            page--;
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);

    }

    /**
     * 删除一条系统消息
     */
    private void deleteMessage(int messageId, int position) {
        // Blocks the screen with the loading dialog until the server answers. Only a "200" code
        // removes the row. The server's message is toasted on success and on failure alike, while
        // a network error just closes the dialog. Unlike the list requests, the delete API is
        // created without the user session.
        LoadingDialog.show(getActivity());

        Subscription subscription = ApiClient.create(ApiUrls.SystemMessageDeleteApi.class)
                .deleteSystemMessage(messageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object target) {

                        handleResult(((CommonResult) target));
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void handleResult(CommonResult result) {
                        LoadingDialog.dismiss();

                        if ("200".equals(result.getResult().getCode())) {

                            // position is the adapter index captured when the row was bound.
                            adapter.removeMessage(position);
                        }

                        ToastUtils.show(getActivity(), result.getResult().getMessage());

                    }
                });
        subscriptions.add(subscription);

    }


    /**
     * Adapter with a single view type over the message list. Every change calls
     * notifyDataSetChanged, so all rows are rebound rather than animated individually.
     */
    class SystemMessageAdapter extends RecyclerView.Adapter {

        /**
         * Backing list taken straight from the server reply. addMessages and removeMessage change
         * it in place, so it must be mutable, and getItemCount needs it to be non-null.
         */
        private List<SystemMessageResult.DataBean.ListBean> messages;

        public SystemMessageAdapter(List<SystemMessageResult.DataBean.ListBean> messages) {
            this.messages = messages;
        }

        public void setMessages(List<SystemMessageResult.DataBean.ListBean> messages) {
            this.messages = messages;
            notifyDataSetChanged();
        }

        public void removeMessage(int pos) {

            // Because pos is an int, this calls List.remove(int), which removes by index rather
            // than by object.
            this.messages.remove(pos);
            notifyDataSetChanged();
        }

        public void addMessages(List<SystemMessageResult.DataBean.ListBean> messages) {

            if (messages != null) {

                // Inserting at index size() is the same as appending to the end.
                this.messages.addAll(this.messages.size(), messages);
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createMessageViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The cast holds because createMessageViewHolder is the only place holders are
            // created.
            bindMessageViewHolder((ViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView statusImage;
            private TextView senderText;
            private TextView timeText;
            private TextView titleText;

            public ViewHolder(View itemView) {
                super(itemView);

                statusImage = (ImageView) itemView.findViewById(R.id.message_image_view);
                // senderText is bound to the title view and titleText to the content view.
                // bindMessageViewHolder fills them with the sender name and the message title.
                senderText = (TextView) itemView.findViewById(R.id.message_title_text_view);
                timeText = (TextView) itemView.findViewById(R.id.message_date_text_view);
                titleText = (TextView) itemView.findViewById(R.id.message_content_text_view);
            }
        }

        public ViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_message_center_system_item, parent, false);
            ViewHolder holder = new ViewHolder(itemView);

            return holder;
        }

        public void bindMessageViewHolder(ViewHolder holder, int position) {

            final SystemMessageResult.DataBean.ListBean item = messages.get(position);

            // Status 1 and status 2 each pick one of two icons. Any other status sets nothing, so
            // the icon stays as the layout or an earlier bind of this recycled holder left it.
            if (item.getStatus() == 1) {

                holder.statusImage.setImageResource(R.drawable.xtxx_03);

            } else if (item.getStatus() == 2) {

                holder.statusImage.setImageResource(R.drawable.xtxx_04);
            }

            holder.senderText.setText(item.getCompanySenderName());

            holder.timeText.setText(item.getTimes());

            holder.titleText.setText(item.getTitle());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This local holds the item's own type and shadows the fragment's type field.
                    // Type 0 opens the message detail by id, types 1 and 2 open the issue detail
                    // with the reserved value, and any other type does nothing.
                    int type = item.getType();

                    if (type == 0) {

                        Intent intent = MessageCenterSystemDetailActivity.newIntent(getActivity(), item.getId());

                        startActivity(intent);
                    } else if (type == 1 || type == 2) {

                        Intent intent = MyIssuedetailActivity.createIntent(getActivity(),

                                item.getReserved());

                        startActivity(intent);
                    }
                }
            });


            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The cancel button has a null listener, so it only closes the dialog.
                    // setCancelable(true) also lets back or an outside touch close it without
                    // deleting.
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setCancelable(true).setMessage("是否删除此条消息？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    deleteMessage(item.getId(), position);
                                    dialog.dismiss();
                                }
                            }).show();

                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }
    }
}
