/*
 * Feeds a list view of VIP message-center entries, giving each message type its own row layout and
 * a matching holder object stored as the row's tag. getView reuses a recycled row only when its
 * tag holder fits the message type; otherwise createView inflates a new row, and the holder's
 * setData binds text, avatars, click handlers and audio controls. Comment rows open a three-choice
 * dialog that either hands a CommentMessage to the shared CommentReservedView for a reply or opens
 * the commented article or contribution. Order rows open the order detail screen.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.model.meta.message.Message.MessageType;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta.OrderStatus;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.community.message.CommentBvoType;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;
import com.dormevio.zhiyue.android.view.commen.CommentAudioView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.AudioView;

import java.util.List;

public class VipMessageCenterAdapter extends BaseAdapter {
    /**
     * One AudioPlayMap shared by every comment row of this adapter; each row passes it to
     * registePlayEvent along with its own audio id.
     */
    private final AudioPlayMap players = new AudioPlayMap();

    /**
     * Holds the dialog opened most recently by showReplyAndJumpDialog. The dialog's click listener
     * dismisses through this field, so the field must point at that dialog before the user can tap
     * an item.
     */
    private AlertDialog processDialog;
    private Activity context;
    private LoadMoreListView listView;
    private LayoutInflater layoutInflater;
    /**
     * Raw list: getView casts every element to Message, so any other element type throws
     * ClassCastException when its row is drawn.
     */
    private List messageList;
    private ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;
    private ZhiyueApplication zhiyueApplication;
    /**
     * The reply input shared with the hosting screen. Row clicks clear it before the dialog opens,
     * and the reply choice fills it through show.
     */
    private CommentReservedView commentReservedView;
    private ArticleJumper articleJumper;

    public VipMessageCenterAdapter(LoadMoreListView listView, List messageList, Activity context, ZhiyueScopedImageFetcher zhiyueScopedImageFetcher, ZhiyueApplication zhiyueApplication, CommentReservedView commentReservedView) {
        this.listView = listView;
        this.commentReservedView = commentReservedView;
        this.messageList = messageList;
        // The inflater is taken once from the activity and reused for every row that createView
        // builds.
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.zhiyueScopedImageFetcher = zhiyueScopedImageFetcher;
        this.zhiyueApplication = zhiyueApplication;
        // Built with the application's showAd flag. System, like and comment rows use it to open
        // articles by id.
        this.articleJumper = new ArticleJumper(context, zhiyueApplication.showAd());
    }

    /**
     * Keeps the given list itself rather than a copy, then notifies observers so the list view
     * asks again for the count and the rows.
     */
    public void setList(List data) {
        this.messageList = data;
        notifyDataSetChanged();
    }

    public List getList() {
        return messageList;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids describe places in the list, not messages, and
        // change meaning after setList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Message message = (Message) getItem(position);

        // Runs on the recycled row before the decision to reuse or replace it, so it applies even
        // when the row is discarded below.
        ImageWorker.recycleImageViewChilds(convertView);

        MessageType messageType = message.getEnumType();

        View view = convertView;
        // A new row is inflated when there is nothing to recycle, the recycled row has no holder
        // tag, or its holder belongs to another type. For example, a recycled like row offered for
        // a comment message fails checkViewHolderMatch, so createView inflates the comment layout.
        if (view == null || view.getTag() == null || !checkViewHolderMatch(view.getTag(), messageType)) {
            view = createView(messageType);
        }

        // Each case casts the tag to the holder that createView pairs with the type. A type
        // outside these cases always gets a fresh comment-layout row, because checkViewHolderMatch
        // returns false for it, and no setData call follows.
        switch (messageType) {
            case system:
                SystemMessageViewHolder systemMsgHolder = (SystemMessageViewHolder) view.getTag();
                systemMsgHolder.setData(message);
                break;
            case follow:
                FollowMessageViewHolder followMsgHolder = (FollowMessageViewHolder) view.getTag();
                followMsgHolder.setData(message);
                break;
            case like:
                LikeMessageViewHolder likeMsgHolder = (LikeMessageViewHolder) view.getTag();
                likeMsgHolder.setData(message);
                break;
            case comment:
                CommentMessageViewHolder commentHolder = (CommentMessageViewHolder) view.getTag();
                commentHolder.setData(view, message, position);
                break;
            // Placed and confirmed orders share one holder. The type is passed on so the holder
            // can choose the status badge and the screen to open.
            case placed_order:
            case confirmed_order:
                OrderMessageViewHolder orderMessageHolder = (OrderMessageViewHolder) view.getTag();
                orderMessageHolder.setData(message, messageType);
                break;
        }
        return view;
    }

    /**
     * Mirrors the type-to-holder pairing in createView. Any type not listed leaves matched false,
     * which forces a new row.
     */
    private boolean checkViewHolderMatch(Object viewHolder, MessageType messageType) {
        boolean matched = false;
        switch (messageType) {
            case system:
                if (viewHolder instanceof SystemMessageViewHolder) matched = true;
                break;
            case follow:
                if (viewHolder instanceof FollowMessageViewHolder) matched = true;
                break;
            case like:
                if (viewHolder instanceof LikeMessageViewHolder) matched = true;
                break;
            case comment:
                if (viewHolder instanceof CommentMessageViewHolder) matched = true;
                break;
            case placed_order:
            case confirmed_order:
                if (viewHolder instanceof OrderMessageViewHolder) matched = true;
                break;
        }

        return matched;
    }

    /**
     * Inflates with no parent and tags the row with its holder. The default branch gives every
     * type not named, comment included, the comment layout and holder.
     */
    private View createView(MessageType messageType) {
        View view = null;
        Object viewHolder = null;
        switch (messageType) {
            case system:
                view = layoutInflater.inflate(R.layout.vip_message_center_system_item, null);
                viewHolder = new SystemMessageViewHolder(view);
                break;
            case follow:
                view = layoutInflater.inflate(R.layout.vip_message_center_follow_item, null);
                viewHolder = new FollowMessageViewHolder(view);
                break;
            case like:
                view = layoutInflater.inflate(R.layout.vip_message_center_like_item, null);
                viewHolder = new LikeMessageViewHolder(view);
                break;
            case placed_order:
            case confirmed_order:
                view = layoutInflater.inflate(R.layout.vip_message_center_order_item, null);
                viewHolder = new OrderMessageViewHolder(view);
                break;
            default:
                view = layoutInflater.inflate(R.layout.vip_message_center_comment_item, null);
                viewHolder = new CommentMessageViewHolder(view);
        }

        // getView reads this tag back and casts it to the holder for the message type, so the tag
        // and the layout must always be created together.
        view.setTag(viewHolder);
        return view;
    }

    private enum ActionType {REPLY, GOTO_ORI, CANCEL}

    private class TargetAction {
        final String desc;
        final ActionType action;

        private TargetAction(String desc, ActionType action) {
            this.desc = desc;
            this.action = action;
        }
    }

    private static final int LIMIT_SIZE = 150;

    /**
     * Null becomes an empty string. Text longer than 150 characters is cut to its first 147
     * characters plus "...", so a 200-character text comes back exactly 150 long. Shorter text is
     * returned unchanged.
     */
    private static String limit(String s) {
        if (s == null)
            s = "";
        else if (s.length() > LIMIT_SIZE)
            s = s.substring(0, LIMIT_SIZE - 3) + "...";
        return s;
    }

    private void showReplyAndJumpDialog(final Message message, final int position) {
        CharSequence[] items;

        // Item order matters: the listener below switches on the tapped index, with 0 for reply, 1
        // for opening the original and 2 for cancel.
        items = new String[]{"回复", "查看原文", "取消"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // The reply target takes its article id from the contribution first and
                        // from the article second. With neither present, no article id is set. new
                        // Long parses the id it is given, so an id that is not numeric throws
                        // NumberFormatException.
                        CommentMessage commentMessage = new CommentMessage();
                        if (message.getContrib() != null) {
                            Long articleId = new Long(message.getContrib().getId());
                            commentMessage.setArticleId(articleId);
                        } else if (message.getArticle() != null) {
                            Long articleId = new Long(message.getArticle().getId());
                            commentMessage.setArticleId(articleId);
                        }

                        Long commentId = new Long(message.getId());
                        commentMessage.setCommentId(commentId);
                        // Assumes the message has a user. The name is what the reply input shows
                        // as its addressee.
                        commentMessage.setDisplayName(message.getUser().getName());
                        commentReservedView.show(commentMessage);

                        // Moves the list to the commented row while the reply input is showing.
                        listView.getRefreshableView().setSelection(position);
                        processDialog.dismiss();
                        break;
                    case 1:
                        if (message.getContrib() != null) {
                            // Contributions open through gotoOri, which passes on the current
                            // user's block-comment setting as the closeComment value.
                            gotoOri(context, message.getContrib(), zhiyueApplication.getZhiyueModel().getUser().getBlockComment());
                        } else if (message.getArticle() != null) {
                            String articleId = message.getArticle().getId();

                            // Articles open by their string id through the shared ArticleJumper.
                            articleJumper.gotoArticleAction(articleId);

                        }
                        processDialog.dismiss();
                        break;
                    case 2:
                        processDialog.dismiss();
                        break;
                }
            }
        });

        // The dialog is created after the listener is attached and stored in the field before it
        // is shown, so the listener's dismiss calls reach this dialog. A touch outside the dialog
        // also cancels it.
        processDialog = builder.create();
        processDialog.setCanceledOnTouchOutside(true);
        processDialog.show();
    }

    /**
     * Author name and avatar default to empty strings when the contribution has no user or the
     * values are blank. The contribution becomes a ContribItem and then an Article; if toArticle
     * returns null, nothing is started. Like and share follow the article's flags, counting only 1
     * as on. Link and ad are always off, and comment and more are always on.
     */
    private void gotoOri(Activity act, ContribBvo contrib, int closeComment) {
        String uname = "";
        String uavatar = "";
        if (contrib.getUser() != null) {
            if (StringUtils.isNotBlank(contrib.getUser().getName())) {
                uname = contrib.getUser().getName();
            }
            if (StringUtils.isNotBlank(contrib.getUser().getAvatar())) {
                uavatar = contrib.getUser().getAvatar();
            }
        }
        ContribItem contribItem = ContribItem.build(contrib, zhiyueApplication.getHtmlParserImpl(), uname, uavatar, closeComment, 0);
        Article article = contribItem.toArticle();
        if (article != null) {
            // Wrapped as a community-type card keyed by the article's item id, with no third
            // value, as ArticleActivityFactory expects.
            CardMetaAtom cardMetaAtom = new CardMetaAtom(article.getItemId(), article, null, CardMetaAtom.ArticleType.COMMUNITY);
            int action = article.getAction();
            String itemTitle = article.getTitle();
            boolean needLike = article.getLikeAble() == 1;
            boolean needShare = article.getShare() == 1;
            boolean showLink = false;
            boolean needComment = true;
            boolean showAd = false;
            boolean needMore = true;
            ArticleActivityFactory.start(act, itemTitle, cardMetaAtom, needLike, needShare, showLink, needComment, showAd, needMore, action);
        }
    }

    /**
     * Looks up its views once per inflated row and rebinds them for every system message shown in
     * that row.
     */
    class SystemMessageViewHolder {
        View view;
        TextView comment_time;
        TextView comment_text;
        TextView link;
        View links;
        ImageView user_avatar;

        public SystemMessageViewHolder(View view) {
            this.view = view;
            user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
            comment_time = (TextView) view.findViewById(R.id.comment_time);
            comment_text = (TextView) view.findViewById(R.id.text);
            link = (TextView) view.findViewById(R.id.link);
            links = view.findViewById(R.id.links);
        }

        /**
         * The message text is always shown. The underlined article link, and the click that opens
         * the article, appear only when the attached article has a non-blank name.
         */
        public void setData(final Message message) {
            comment_time.setText(DateUtils.friendDate(message.getTime()));
            String text = "";
            if (message.getArticle() != null) {
                text = message.getArticle().getName();
            }
            comment_text.setText(message.getMsg());

            if (StringUtils.isNotBlank(text)) {
                links.setVisibility(View.VISIBLE);
                // The article name is placed into the msg_article format string, and the underline
                // spans the whole formatted result.
                text = String.format(context.getString(R.string.msg_article), text);
                SpannableString sString = new SpannableString(text);
                sString.setSpan(new UnderlineSpan(), 0, sString.length(), 0);
                link.setText(sString);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        articleJumper.gotoArticleAction(message.getArticle().getId());
                    }
                });
            } else {
                links.setVisibility(View.GONE);
                // Rows are recycled, so without clearing the listener a reused row would still
                // open the article of the message it showed before.
                view.setOnClickListener(null);
            }
        }
    }

    /**
     * Holds no views, and setData binds nothing, so a follow row shows its inflated layout
     * unchanged.
     */
    private class FollowMessageViewHolder {
        public FollowMessageViewHolder(View view) {
        }

        public void setData(Message message) {
        }
    }

    private class LikeMessageViewHolder {
        View view;
        ImageView user_avatar;
        TextView link;
        TextView text;
        TextView borderTime;
        TextView user_name;

        public LikeMessageViewHolder(View view) {
            this.view = view;
            user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
            link = (TextView) view.findViewById(R.id.link);
            text = (TextView) view.findViewById(R.id.text);
            borderTime = (TextView) view.findViewById(R.id.border_time);
            user_name = (TextView) view.findViewById(R.id.user_name);
        }

        /**
         * Requires the message to carry both a user and a contribution, since both are
         * dereferenced without checks.
         */
        public void setData(final Message message) {
            text.setText(context.getString(R.string.msg_like_contrib));
            borderTime.setText(DateUtils.friendDate(message.getTime()));
            user_name.setText(message.getUser().getName());
            String title = null;
            // A contribution with a blank title is labelled with the fixed image-title string.
            // Otherwise the title goes through msg_article.
            if (StringUtils.isBlank(message.getContrib().getTitle())) {
                title = context.getString(R.string.msg_like_contrib_image_title);
            } else {
                title = String.format(context.getString(R.string.msg_article), message.getContrib().getTitle());
            }
            SpannableString sString = new SpannableString(title);
            sString.setSpan(new UnderlineSpan(), 0, sString.length(), 0);
            link.setText(sString);
            // Only the link text is clickable here, not the whole row. It opens the contribution
            // by its id.
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    articleJumper.gotoArticleAction(message.getContrib().getId());
                }
            });

            // The avatar is loaded only when its address is not blank.
            if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
                zhiyueScopedImageFetcher.loadImage(message.getUser().getAvatar(), user_avatar);
            }
        }
    }

    /**
     * Extends AudioView so that the play, pause and continue buttons, the progress bar and the
     * length label assigned in the constructor are the inherited fields that setAudioLength and
     * registePlayEvent drive.
     */
    class CommentMessageViewHolder extends AudioView {
        TextView authorText;
        ImageView authorImage;
        TextView headerTime;
        TextView replayText;
        LinearLayout voice;
        TextView msgFrom;
        CommentAudioView commentAudioView;

        public CommentMessageViewHolder(View view) {

            authorText = (TextView) view.findViewById(R.id.text_author);
            headerTime = (TextView) view.findViewById(R.id.header_time);
            authorImage = (ImageView) view.findViewById(R.id.msg_item_img);
            replayText = (TextView) view.findViewById(R.id.replay_text);

            voice = (LinearLayout) view.findViewById(R.id.voice_field);
            audioSecond = (TextView) view.findViewById(R.id.comment_length);
            playButton = (Button) view.findViewById(R.id.btn_play);
            pauseButton = (Button) view.findViewById(R.id.btn_pause);
            continueButton = (Button) view.findViewById(R.id.btn_continue);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            msgFrom = (TextView) view.findViewById(R.id.msg_from);
            // Wraps the same row view. It shows the text attached to a voice reply.
            commentAudioView = new CommentAudioView(view);

        }

        /**
         * The source line is set in two stages: first from the article, the contribution or
         * neither, and then replaced when the message carries a comment. For a message with both
         * an article and a voice comment, the final text is msg_comment_comment with the voice
         * label, while the article's click listener stays in place.
         */
        public void setData(View view, final Message message, final int position) {
            authorText.setText(message.getUser().getName());
            headerTime.setText(DateUtils.friendDate(message.getTime()));

            if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
                zhiyueScopedImageFetcher.loadImage(message.getUser().getAvatar(), authorImage);
            }
            if (message.getArticle() != null) {
                msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_article), message.getArticle().getName()));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentReservedView != null) {
                            commentReservedView.clear();
                        }
                        showReplyAndJumpDialog(message, position);
                    }
                });
            } else if (message.getContrib() != null) {
                // A contribution without text is described by its creation date and image count. A
                // null image list counts as 0, and three images give 3.
                if (StringUtils.isBlank(message.getContrib().getText())) {
                    List<String> images = message.getContrib().getImageIds();
                    int length = (images == null ? 0 : images.size());
                    msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_contrib_image), DateUtils.dateFormat2(message.getContrib().getCreateTime()), length));
                } else {
                    msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_contrib), message.getContrib().getText()));
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentReservedView != null) {
                            commentReservedView.clear();
                        }
                        showReplyAndJumpDialog(message, position);
                    }
                });
            } else {
                msgFrom.setText("");
                // Clearing text and listener keeps a recycled row from showing or opening the
                // previous message's source.
                view.setOnClickListener(null);
            }
            if (message.getComment() != null) {
                // getByCode maps the comment's type code. A voice comment shows the fixed voice
                // label because it has no text to quote.
                CommentBvoType commentType = CommentBvoType.getByCode(message.getComment().getType());
                if (CommentBvoType.VOICE == commentType) {
                    msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_comment), context.getResources().getString(R.string.msg_comment_comment_voice)));
                } else {
                    msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_comment), message.getComment().getText()));
                }
            }

            // Both areas are hidden first and then exactly one is shown, because a recycled row
            // keeps the visibility left by its previous message.
            voice.setVisibility(View.GONE);
            replayText.setVisibility(View.GONE);
            if (message.getAudio() != null) {
                voice.setVisibility(View.VISIBLE);
                setAudioLength(AudioRecorder.formatSecond(message.getAudio().getSeconds()));
                // Binds this row's play controls to the audio id, using the adapter-wide player
                // map.
                registePlayEvent(context, players, null, message.getAudio().getId(), false);
                if (StringUtils.isBlank(message.getAudio().getText())) {
                    commentAudioView.setTextVoiceReply(message.getAudio().getText());
                } else {
                    commentAudioView.setTextVoiceReply(message.getAudio().getText());
                }

            } else {
                // Without audio, the plain message text is shown as the reply.
                replayText.setText(message.getMsg());
                replayText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Colours are parsed from ARGB hex once per holder: red marks an unconfirmed order and green a
     * confirmed one.
     */
    class OrderMessageViewHolder {
        View view;
        ImageView user_avatar;
        TextView user_name;
        TextView comment_time;
        TextView comment_text;
        TextView order_status;
        TextView link;
        final int green = Color.parseColor("#ff2ECC71");
        final int red = Color.parseColor("#ffE74C3C");
        View links;


        public OrderMessageViewHolder(View view) {
            this.view = view;
            user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
            user_name = (TextView) view.findViewById(R.id.user_name);
            comment_time = (TextView) view.findViewById(R.id.comment_time);
            comment_text = (TextView) view.findViewById(R.id.text);
            order_status = (TextView) view.findViewById(R.id.text_status);
            link = (TextView) view.findViewById(R.id.link);
            links = view.findViewById(R.id.links);
        }

        /**
         * Requires a user on the message. The order name stays empty when no order is attached,
         * and that empty name later hides the link.
         */
        public void setData(final Message message, MessageType messageType) {
            user_name.setText(message.getUser().getName());
            comment_time.setText(DateUtils.friendDate(message.getTime()));
            String orderName = "";
            if (message.getOrder() != null) {
                orderName = message.getOrder().getName();
            }

//            商家 确认/拒绝了您提交的订单的文字
            comment_text.setText(message.getMsg());

//            status
            if (messageType == MessageType.placed_order) {
                // The status badge appears only for placed orders whose status is unconfirmed or
                // confirmed. Any other status hides it.
                order_status.setVisibility(View.VISIBLE);
                // A placed order message without its order shows no status.
                OrderStatus status = message.getOrder() == null ? null : message.getOrder().getEnumStatus();
                if (OrderStatus.un_confirm == status) {
                    order_status.setText(context.getString(R.string.order_state_unconfirm_msg));//待确认
                    order_status.setTextColor(red);
                } else if (OrderStatus.confirmed == status) {
                    order_status.setText(context.getString(R.string.order_state_confirmed_msg));//已确认
                    order_status.setTextColor(green);
                } else {
                    order_status.setVisibility(View.GONE);
                }
            } else {
                order_status.setVisibility(View.GONE);
            }

//            order link
            if (StringUtils.isNotBlank(orderName)) {
                links.setVisibility(View.VISIBLE);
                orderName = String.format(context.getString(R.string.msg_article), orderName);
                SpannableString sString = new SpannableString(orderName);
                sString.setSpan(new UnderlineSpan(), 0, sString.length(), 0);
                link.setText(sString);

                if (messageType == MessageType.placed_order) {
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Placed orders open the detail screen for a result, with request code
                            // 1. Confirmed orders open it without a result.
                            OrderPlacedDetailActivity.startForPlacedOrderForResult(context, message.getOrder().getId(), 1);


                        }
                    });
                } else if (messageType == MessageType.confirmed_order) {
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            OrderPlacedDetailActivity.startForConfirmedOrder(context, message.getOrder().getId());
                        }
                    });
                }

            } else {
                links.setVisibility(View.GONE);
                // Clearing the listener keeps a recycled row from opening the previous message's
                // order.
                view.setOnClickListener(null);
            }
            // The avatar is loaded only when its address is not blank.
            if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
                zhiyueScopedImageFetcher.loadImage(message.getUser().getAvatar(), user_avatar);
            }
        }
    }
}
