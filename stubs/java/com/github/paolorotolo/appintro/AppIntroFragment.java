// 替身：代替 appintro 库的引导页（该库无法从仓库获得）。在背景色上显示标题、图片和说明，视图在代码中建立。
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppIntroFragment extends Fragment {

    public static AppIntroFragment newInstance(String title, String description, int imageDrawable, int bgColor) {
        AppIntroFragment fragment = new AppIntroFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("desc", description);
        args.putInt("drawable", imageDrawable);
        args.putInt("bg_color", bgColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(args.getInt("bg_color"));
        TextView title = new TextView(getContext());
        title.setText(args.getString("title"));
        title.setTextSize(24);
        // Title and description text are always white, at fixed sizes of 24 and 16, whereas the
        // library's newInstance overloads also accept title and description colours.
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(getContext());
        image.setImageResource(args.getInt("drawable"));
        TextView desc = new TextView(getContext());
        desc.setText(args.getString("desc"));
        desc.setTextSize(16);
        desc.setTextColor(Color.WHITE);
        desc.setGravity(Gravity.CENTER);
        root.addView(title);
        root.addView(image);
        root.addView(desc);
        return root;
    }
}
