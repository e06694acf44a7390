package vod;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.calribex.mobile.Global;
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.R;

/**
 * Details of one title, from the arguments ShareData puts. A series lists its episodes ("group");
 * Play, or an episode, starts the VOD player.
 */
public class ContentDetail extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.detail_title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.detail_info)).setText(args.getString("year") + "  " + args.getString("time")
                + "m  " + args.getString("rated") + "\n" + args.getString("director") + "\n" + args.getString("cast"));
        ((TextView) view.findViewById(R.id.detail_desc)).setText(args.getString("desc"));
        String image = args.getString("image_url") != null ? args.getString("image_url") : args.getString("thumbnail");
        Picasso.with(getContext()).load("https://" + Global.getHostname() + image)
                .placeholder(R.drawable.grey).error(R.drawable.grey)
                .into((ImageView) view.findViewById(R.id.detail_image));
        view.findViewById(R.id.detail_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(args);
            }
        });
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        final ArrayList<GridItems> group = (ArrayList<GridItems>) args.getSerializable("group");
        if (group != null && group.size() > 0) {
            GridView episodes = (GridView) view.findViewById(R.id.gridView);
            episodes.setVisibility(View.VISIBLE);
            episodes.setAdapter(new EpisodeAdapter(getContext(), group, DemoApplication.getInstance().getRatingId(),
                    (ArrayList<CategoryIds>) args.getSerializable("categories")));
            episodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    GridItems episode = group.get(position);
                    Bundle b = new Bundle(args);
                    b.putString("id", episode.getId());
                    b.putString("title", episode.getTitle());
                    b.putString("desc", episode.getDescription());
                    b.putString("time", episode.getTime());
                    b.putString("image_url", episode.getImage_url());
                    b.putString("thumbnail", episode.getThumnbnail());
                    b.putString("season", episode.getSeason());
                    b.putString("isEpisode", episode.getEpisode());
                    b.putString("episode_title", episode.getEpisodetitle());
                    b.putString("intro", episode.getIntro());
                    b.remove("group");
                    play(b);
                }
            });
        }
    }

    /**
     * Starts the VOD player on the title's stream, with the title's details as extras and none of
     * the player data that a web page's loadVideo call left.
     */
    private void play(Bundle item) {
        Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD;
        Global.hasData = false;
        Intent intent = new Intent(getActivity(), MatrixMediaPlayer.class);
        intent.setData(Uri.parse("https://" + Global.getHostname() + "vod/" + item.getString("id") + ".mp4"));
        intent.putExtras(item);
        startActivity(intent);
    }
}
