/*
 * Shows a vertical list of articles fetched with one POST request when the fragment loads its
 * data. initView gives the RecyclerView its layout manager, and initData then splits the returned
 * items. Banner entries have their titles and picture URLs set aside, and the rest are handed to
 * an ArticleAdapter. A non-200 code or a failed request is reported as a toast instead.
 */
package com.torrodor.pprobot.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.TitleBarFragment;
import com.torrodor.pprobot.http.api.ArticleListApi;
import com.torrodor.pprobot.http.model.Article;
import com.torrodor.pprobot.http.model.ArticleAdapter;
import com.torrodor.pprobot.http.model.HttpListData;
import com.torrodor.pprobot.ui.activity.HomeActivity;
import com.torrodor.widget.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public final class CircleFragment extends TitleBarFragment<HomeActivity> implements SwitchButton.OnCheckedChangeListener {
    private RecyclerView articleListView;
    private List<Article> articleList;

    public static CircleFragment newInstance() {
        return new CircleFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.circle_fragment;
    }

    @Override
    protected void initView() {
        articleListView = findViewById(R.id.article_list_view);
        // The vertical LinearLayoutManager is set here, before any adapter arrives from initData,
        // so rows can be laid out as soon as the adapter is attached.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        articleListView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {
        // The adapter is created only inside onSucceed, so until a successful response arrives the
        // list has no adapter and shows nothing.
        EasyHttp.post(this).api(new ArticleListApi()).request(new HttpCallback<HttpListData<Article>>(this) {
            @Override
            public void onSucceed(HttpListData<Article> data) {
                // A response that arrives can still carry an error code; only code 200 fills the
                // list, and any other code shows the server's message.
                if (data.getCode() == 200) {
                    articleList = data.getData().getItems();
                    List<String> titles = new ArrayList<>();
                    List<String> pics = new ArrayList<>();
                    List<Article> articles = new ArrayList<>();
                    // An article whose isBanner equals 1 goes to the titles and pics lists, and
                    // every other article becomes a list row; for example, items with isBanner 1,
                    // 0, 0 give one title and picture and two rows.
                    for (Article article : articleList) {
                        if (article.getIsBanner().equals(1)) {
                            titles.add(article.getTitle());
                            pics.add(article.getPicurl());
                        } else
                            articles.add(article);

                    }
                    // Each successful load builds a new adapter that replaces any previous one.
                    ArticleAdapter articleAdapter = new ArticleAdapter(getContext(), articles);
                    articleListView.setAdapter(articleAdapter);
                } else {
                    ToastUtils.show(data.getMessage());
                }
            }

            @Override
            public void onFail(Exception e) {
                // The parent callback handles the failure first, then the exception message is
                // toasted.
                super.onFail(e);
                ToastUtils.show(e.getMessage());
            }
        });
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Returns the opposite of the parent's setting, so this page flips whatever status-bar
        // behaviour TitleBarFragment would choose.
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean checked) {
        // Shows the new checked state as a toast.
        toast(checked);
    }


    @SingleClick
    @Override
    public void onClick(View view) {

    }
}
