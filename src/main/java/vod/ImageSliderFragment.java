package vod;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;

/**
 * One banner page: the image and title given in its arguments.
 */
public class ImageSliderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_slider_layout, container, false);
        view.findViewById(R.id.progress).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.channelname)).setText(getArguments().getString("title"));
        Picasso.with(getContext()).load("https://" + Global.getHostname() + getArguments().getString("image_url"))
                .placeholder(R.drawable.grey).error(R.drawable.grey)
                .into((ImageView) view.findViewById(R.id.channelLogo));
        return view;
    }
}
