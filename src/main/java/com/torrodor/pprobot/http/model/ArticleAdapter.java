/*
 * Shows a list of Article records as rows with a title, a description and a picture loaded by
 * Glide, and opens a browser screen for the tapped article. The adapter keeps the caller's list
 * and reads it on every bind, count and click. A click first notifies the optional listener, then
 * starts BroswerActivity with the title and a page URL built from the article id. Rows are
 * inflated from item_article.
 */
package com.torrodor.pprobot.http.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.ui.activity.BroswerActivity;

import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.TrainViewHolder>{


    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list are what later binds
     * and clicks read.
     */
    private List<Article> articleList;
    private OnItemClickListener listener;

    public ArticleAdapter(Context context, List<Article> articleList) {
        this.context = context;
        this.articleList = articleList;
    }

    @Override
    public TrainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrainViewHolder(LayoutInflater.from(context).inflate(R.layout.item_article, parent, false) );
    }

    @Override
    public void onBindViewHolder(@NonNull TrainViewHolder holder, int position) {
        Article article = articleList.get(position);
        holder.name_txt.setText(article.getTitle());
        holder.tag_txt.setText(article.getDescr());

        Log.e("picurl",holder.preimage.toString());
        // Glide loads the picture URL into the row's image view; a recycled row gets the new
        // article's picture loaded into the same view.
        Glide.with(context).load(article.getPicurl()).into(holder.preimage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener runs before navigation, so it sees the tap but cannot stop the
                // browser screen from opening.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
                Article article = articleList.get(position);

                Intent intent = new Intent(context, BroswerActivity.class);
                // The article title goes out under the "title" extra, while the page is built
                // from the id. For example, id 7 gives .../showArticle?id=7.
                intent.putExtra("title",article.getTitle());
                intent.putExtra("url","https://www.robot-host.example/pprobot/showArticle?id="+article.getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and passing null stops
     * notifications.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener  = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(final View view, int postion);
    }

    @Override
    public int getItemCount() {
        return this.articleList.size();
    }

    /**
     * Looks up the three child views once per inflated row, so binding only sets their content.
     */
    class TrainViewHolder extends RecyclerView.ViewHolder{
        TextView name_txt;
        TextView tag_txt;
        ImageView preimage;
        public TrainViewHolder(@NonNull View itemView) {
            super(itemView);
            this.name_txt = itemView.findViewById(R.id.item_train_name);
            this.tag_txt = itemView.findViewById(R.id.item_train_tag);
            this.preimage =  itemView.findViewById(R.id.item_img);
        }
    }
}
