package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Small replacement for the sectioned-adapter library (see StatelessSection): lays the sections
 * out one after another, each as its header followed by its items. The view type of a row is
 * the section's index times two, plus one for an item.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<StatelessSection> sections = new ArrayList<>();

    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            // Every section counts here; the library leaves out hidden sections and adds a footer
            // row where one is set.
            count += 1 + section.getContentItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] row = locate(position);
        return row[0] * 2 + (row[1] == 0 ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / 2);
        boolean isItem = viewType % 2 == 1;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(isItem ? section.itemResourceId : section.headerResourceId, parent, false);
        return isItem ? section.getItemViewHolder(view) : section.getHeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] row = locate(position);
        if (row[1] == 0) {
            sections.get(row[0]).onBindHeaderViewHolder(holder);
        } else {
            sections.get(row[0]).onBindItemViewHolder(holder, row[1] - 1);
        }
    }

    // The section index of a row and its place in the section, 0 being the header.
    private int[] locate(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int rows = 1 + sections.get(i).getContentItemsTotal();
            if (position < rows) {
                return new int[]{i, position};
            }
            position -= rows;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }
}
