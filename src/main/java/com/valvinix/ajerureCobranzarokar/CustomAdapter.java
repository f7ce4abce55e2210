/*
 * Keeps the full row list and a displayed list, which starts out as the same object. Each filter
 * run builds a new list from the full rows and swaps it in, so filtering never changes the full
 * rows. getCount, getItem and getView all read the displayed list, so every list position refers
 * to the current narrowing.
 */
package com.valvinix.ajerureCobranzarokar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter for the lookup screens. Its filter narrows the rows to those containing the typed
 * text, ignoring case; getItem gives the row text of the narrowed list.
 */
public class CustomAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final ArrayList<String> filas;
    /**
     * Until the first filter run, this is the caller's own list.
     */
    private ArrayList<String> mostradas;

    public CustomAdapter(Context context, ArrayList<String> filas) {
        this.context = context;
        this.filas = filas;
        this.mostradas = filas;
    }

    @Override
    public int getCount() {
        return mostradas.size();
    }

    @Override
    public Object getItem(int position) {
        return mostradas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the displayed list, so they shift as the filter narrows it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when there is no recycled view to reuse.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mostradas.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; ClientesActivity calls this on every keystroke.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence texto) {
                // Null or empty text matches every row, since every string contains "". "rojas"
                // becomes "ROJAS" and matches "500  |  CARLOS ROJAS".
                String buscado = texto == null ? "" : texto.toString().toUpperCase();
                ArrayList<String> encontradas = new ArrayList<>();
                // Filtering always starts from the full rows, so deleting characters widens the
                // result again.
                for (String fila : filas) {
                    if (fila.toUpperCase().contains(buscado)) {
                        encontradas.add(fila);
                    }
                }
                FilterResults resultado = new FilterResults();
                resultado.values = encontradas;
                resultado.count = encontradas.size();
                return resultado;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence texto, FilterResults resultado) {
                // The swap is followed by the notify so the list view redraws from the new list.
                mostradas = (ArrayList<String>) resultado.values;
                notifyDataSetChanged();
            }
        };
    }
}
