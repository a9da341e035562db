/*
 * Shows and posts the comments of one article. loadComments asks the comment SDK for the article's
 * topic, stores the topicId it returns and refills the comments list that CommentAdapter draws.
 * sendComment posts into the stored topicId, so it relies on a load having finished, and on
 * success clears the input and loads again.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.lorvaria.minecraftchina.adapter.CommentAdapter;
import cn.lorvaria.minecraftchina.usemanager.LoginActivity;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one article (extras "aid", "title") through the Changyan comment service, as
 * the resource pages use it, and posting one (signed-in users only, like those pages).
 */
public class CommentListActivity extends Activity {

    private CyanSdk sdk;
    private String aid;
    private String title;
    /**
     * Set by each load: the topic id from the answer on success, 0 on failure; sendComment submits
     * into whatever it holds.
     */
    private long topicId;
    /**
     * Handed to CommentAdapter at creation and refilled in place rather than replaced.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private CommentAdapter adapter;
    private EditText edtCommentContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_list);
        aid = getIntent().getStringExtra("aid");
        title = getIntent().getStringExtra("title");
        sdk = CyanSdk.getInstance(this);
        edtCommentContent = (EditText) findViewById(R.id.et_comment_content);
        adapter = new CommentAdapter(comments);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        loadComments();
    }

    private void loadComments() {
        // The aid is the topic key and is also sent as the aid parameter of the URL that
        // NetAddress.getComment builds; the other arguments are fixed.
        sdk.loadTopic(aid, NetAddress.getComment(new String[][]{{"aid", aid}}), title, null, 50, 1, null, "", 1, 5,
                new CyanRequestListener<TopicLoadResp>() {
                    @Override
                    public void onRequestSucceeded(TopicLoadResp resp) {
                        topicId = resp.topic_id;
                        // Cleared before adding, so a reload after posting replaces the list
                        // instead of appending; a null comment list leaves it empty.
                        comments.clear();
                        if (resp.comments != null) {
                            comments.addAll(resp.comments);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onRequestFailed(CyanException exception) {
                        topicId = 0;
                        ToastUtils.show(CommentListActivity.this, "加载评论失败");
                    }
                });
    }

    private void sendComment() {
        String content = edtCommentContent.getText().toString().trim();
        // Whitespace-only input counts as empty and is refused before the sign-in check.
        if (content.length() == 0) {
            ToastUtils.show(this, "请输入评论内容");
            return;
        }
        // No uid in the minecraftchina preferences (default -1) means nobody is signed in; the
        // login screen opens and the typed text stays in the box.
        if (getSharedPreferences("minecraftchina", MODE_PRIVATE).getInt("uid", -1) == -1) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            return;
        }
        try {
            // submitComment can throw CyanException at once as well as report failure to the
            // listener; both end in the same toast.
            sdk.submitComment(topicId, content, 0, "", 42, 5, "metadata", new CyanRequestListener<SubmitResp>() {
                @Override
                public void onRequestSucceeded(SubmitResp resp) {
                    ToastUtils.show(CommentListActivity.this, "评论成功");
                    edtCommentContent.setText("");
                    // Loading again shows the new comment in the list.
                    loadComments();
                }

                @Override
                public void onRequestFailed(CyanException exception) {
                    ToastUtils.show(CommentListActivity.this, "评论失败");
                }
            });
        } catch (CyanException e) {
            ToastUtils.show(this, "评论失败");
        }
    }
}
