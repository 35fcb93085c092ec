/*
 * Builds its list once in onCreate from the activities this package declares, leaving out its own
 * entry, and shows them in a RecyclerView with one column. ScreenAdapter binds each entry's label
 * into a stock one-line row and starts that activity by class name when the row is clicked.
 * ScreenHolder marks every row as selectable for the divider decoration. The layout and the
 * toolbar come from MivorioActivity, through the setContentView override.
 */
package com.mivorio.dev516441.app513259;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The start of the app and the parent of every screen: lists the screens this build declares, by
 * their titles, and opens the one chosen.
 */
public class MainActivity extends MivorioActivity {

    @Override
    protected void setContentView() {
        // The base onCreate calls this before the code after super.onCreate runs, so the recycler
        // view already exists when findViewById looks for it.
        setContentView(R.layout.launcher_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<ActivityInfo> screens = new ArrayList<>();
        try {
            // GET_ACTIVITIES fills in activities with every activity this package declares, and
            // their order becomes the order of the list.
            for (ActivityInfo info : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                // Skips the entry of the running class, so the launcher does not list itself.
                if (!info.name.equals(getClass().getName())) {
                    screens.add(info);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e); // this app's own package
        }
        final DetachingRecyclerView list = (DetachingRecyclerView) findViewById(R.id.recycler);
        // A column count of 1 gives one row per screen.
        list.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        list.addItemDecoration(new SelectiveDividerItemDecoration(this, null, LinearLayout.VERTICAL));
        // The adapter keeps this list itself, not a copy; nothing changes the list after this
        // point.
        list.setAdapter(new ScreenAdapter(screens));
    }

    /**
     * An inner class rather than a static one, so rows can reach getPackageManager and can start
     * activities from MainActivity.this.
     */
    private final class ScreenAdapter extends RecyclerView.Adapter<ScreenHolder> {
        private final List<ActivityInfo> screens;

        ScreenAdapter(List<ActivityInfo> screens) {
            this.screens = screens;
        }

        @Override
        public ScreenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScreenHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public void onBindViewHolder(ScreenHolder holder, int position) {
            final ActivityInfo screen = screens.get(position);
            // loadLabel gives the activity's label, falling back to the application's label and
            // then to the class name.
            holder.title.setText(screen.loadLabel(getPackageManager()));
            // Each bind sets a new listener that captures this row's entry, so a recycled row
            // opens the screen it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An explicit intent by class name within this package, so the target needs no
                    // intent filter.
                    startActivity(new Intent().setClassName(MainActivity.this, screen.name));
                }
            });
        }

        @Override
        public int getItemCount() {
            return screens.size();
        }
    }

    private static final class ScreenHolder extends RecyclerView.ViewHolder
            implements SelectiveDividerItemDecoration.Selectable {
        final TextView title;

        ScreenHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(android.R.id.text1);
        }

        @Override
        public boolean isSelectable() {
            return true;
        }
    }
}
