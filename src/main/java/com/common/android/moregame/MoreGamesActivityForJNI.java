package com.common.android.moregame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.common.android.R;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;
import com.common.android.utils.CustomActivityManager;

import java.util.List;

/**
 * The more-games screen MoreGames.show() opens: the promoted apps' cached icons in a grid; a tap
 * opens the app's store page, Close (or Back) leaves and tells the game the screen is gone. The
 * "an" extra picks the entry animation.
 */
public class MoreGamesActivityForJNI extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_games);
        final List<String> icons = MoreGames.getInstance(this).getIconsPath();
        GridView grid = findViewById(R.id.more_games_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return icons.size();
            }

            @Override
            public Object getItem(int position) {
                return icons.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView icon = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                icon.setAdjustViewBounds(true);
                Bitmap bitmap = BitmapFactory.decodeFile(icons.get(position));
                if (bitmap != null) {
                    icon.setImageBitmap(MoreGames.getInstance().getRoundRectBitmap(bitmap, bitmap.getWidth() / 8));
                }
                return icon;
            }
        });
        grid.setOnItemClickListener((adapterView, view, position, id) -> MoreGames.getInstance().clickedMoreGameButton(position));
        findViewById(R.id.more_games_close).setOnClickListener(v -> close());
        if (getIntent().getIntExtra("an", -1) == MoreGameAnimation.MGAT_BOUNCE.ordinal()) {
            ScaleAnimation bounce = new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            bounce.setDuration(600);
            bounce.setInterpolator(new BounceInterpolator());
            grid.startAnimation(bounce);
        }
    }

    /**
     * A store page opened here returns to this screen, not to the game, so the ignore-resume flag
     * it set has no resume of the game to skip: the game's next resume comes back from this
     * screen or from the background, and must be reported.
     */
    @Override
    protected void onDestroy() {
        CustomActivityManager.getInstance().setWillIgnoreResumeFlag(false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        finish();
        MoreGames.getInstance().notifyMoreGamesClosed();
    }
}
