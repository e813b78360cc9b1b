/*
 * Turns a list of search results into list rows. It fills the title, material, author and
 * publisher labels and loads each cover image from its URL. The bundled default cover is used when
 * the URL is invalid, the fetch fails or the fetched image is too narrow.
 */
package com.pritetor.kentonky;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.pritetor.ctsearchmanager.CTSearchResult;

import java.util.List;

public class CTSearchResultsAdapter extends ArrayAdapter<CTSearchResult> {

    Context context;
    int resource;
    String response;

    /**
     * Only the row layout id is kept; the context is reached later through getContext().
     */
    public CTSearchResultsAdapter(Context context, int resource, List<CTSearchResult> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CTSearchResult result = getItem(position);
        LinearLayout rowView;

        // A new row is a LinearLayout with the row layout inflated inside it (attachToRoot true).
        // Recycled rows are reused as they are, so every label and the image are set again below
        // on each call.
        if (convertView == null) {
            rowView = new LinearLayout(getContext());
            LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(resource, rowView, true);
        } else {
            rowView = (LinearLayout) convertView;
        }

        TextView lblResultTitle = rowView.findViewById(R.id.lblTitle);
        TextView lblResultMaterial = rowView.findViewById(R.id.lblMaterial);
        TextView lblResultAuthor = rowView.findViewById(R.id.lblAuthor);
        TextView lblResultPublisher = rowView.findViewById(R.id.lblPublisher);

        lblResultTitle.setText(result.title);
        lblResultMaterial.setText(result.material);
        lblResultAuthor.setText(result.author);
        lblResultPublisher.setText(result.publisher);

        final FetchableImageView image = rowView.findViewById(R.id.coverImage);

        // Invalid URLs go straight to the default cover, as does any exception thrown while
        // setting the listener or starting the fetch.
        if (URLUtil.isValidUrl(result.coverImage)) {
            try {
                image.setListener(new FetchableImageView.FetchableImageViewListener() {
                    @Override
                    public void onImageFetched(Bitmap bitmap, String s) {
                        //if an invalid cover image is returned but still passes the valid url
                        //swap the bad returned image with a default image
                        if (bitmap.getWidth() < 5) {
                            image.setImageResource(R.drawable.defaultcover);
                        }
                    }

                    @Override
                    public void onImageFailure(String s) {
                        image.setImageResource(R.drawable.defaultcover);
                    }
                });
                // The default cover is the placeholder while the fetch runs, and the listener
                // above may replace the result afterwards. For example, a fetched image 1 pixel
                // wide (1 < 5) is swapped for the default cover.
                image.setImage(result.coverImage, R.drawable.defaultcover);
            } catch (Exception e) {
                image.setImageResource(R.drawable.defaultcover);
            }
        } else {
            image.setImageResource(R.drawable.defaultcover);
        }

        return rowView;
    }

}
