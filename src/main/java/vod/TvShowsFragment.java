/*
 * Lists the seasons of one show. It receives episodes as a serialised list in its arguments and
 * adds one grid cell for each run of consecutive entries that share the same title and season.
 * Each cell is a copy of the first episode in its run and goes into a TvShowAdapter whose list is
 * filled after the adapter is attached, then refreshed with notifyDataSetChanged. The hosting
 * activity's header button is set to open SearchFragment, and the fragment's own back arrow pops
 * the back stack.
 */
package vod;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;

import org.calribex.mobile.R;

public class TvShowsFragment extends Fragment {
	TvShowAdapter contentAdapter;
	ArrayList<GridItems>episodesList;
	GridView grid;
	ImageView back;
	TextView text_title;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tv_show_layout, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		grid=(GridView)view.findViewById(R.id.gridView);
		back=(ImageView)view.findViewById(R.id.back);
		text_title=(TextView)view.findViewById(R.id.text);
		episodesList=new ArrayList<>();
		// The adapter holds episodesList itself, so entries added below appear after
		// notifyDataSetChanged without a new adapter. The user's rating id decides which cells
		// show a lock.
		grid.setAdapter(contentAdapter = new TvShowAdapter(getContext(), episodesList, DemoApplication.getInstance().getRatingId()));
		// The arguments must hold a serialised ArrayList of GridItems under "group". Missing
		// arguments throw here.
		final ArrayList<GridItems>episodes=(ArrayList<GridItems>) getArguments().getSerializable("group");
		// Search() reads views from the activity, so the fragment must be attached to an activity
		// whose layout contains button_header_back and search_box.
		Search();
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// Undoes the latest back-stack transaction of the activity's fragment manager.
				fm.popBackStack();
				
			}
		});
		// Only neighbouring entries are compared: seasons "1","1","2","1" of one title give three
		// cells, one per change, and the first entry always starts a cell. Season, episode title
		// and intro must be non-null, because they are compared or stripped.
		for(int i=0;i<episodes.size();i++){
			GridItems newEpisode=new GridItems();
			if(i==0){
				// A title is built only when episode parses above zero, e.g. "Show" with season
				// "2" becomes "Show season 2". For zero or less the copy gets no title, and a
				// non-numeric episode throws NumberFormatException.
				if(Integer.parseInt(episodes.get(i).getEpisode())> 0){
					newEpisode.setTitle(episodes.get(i).getTitle().replaceAll("[^\\p{ASCII}]", "")+  " season "+episodes.get(i).getSeason());
				 }
				 newEpisode.setImage_url(episodes.get(i).getImage_url());
				 newEpisode.setId(episodes.get(i).getId());
				 newEpisode.setDescription(episodes.get(i).getDescription());
				 newEpisode.setDirector(episodes.get(i).getDirector());
				 newEpisode.setTime(episodes.get(i).getTime());
				 newEpisode.setYear(episodes.get(i).getYear());
				 newEpisode.setCast(episodes.get(i).getCast());
				 newEpisode.setTokens(episodes.get(i).getTokens());
				 newEpisode.setSub_time(episodes.get(i).getSub_time());
				 newEpisode.setRating(episodes.get(i).getRating());
				 newEpisode.setRated(episodes.get(i).getRated());
				 newEpisode.setHasTrailer(episodes.get(i).getHasTrailer());
				 newEpisode.setSeason(episodes.get(i).getSeason());
				 newEpisode.setEpisode(episodes.get(i).getEpisode());
				 newEpisode.setEpisodetitle(episodes.get(i).getEpisodetitle().replaceAll("[^\\p{ASCII}]", ""));
				 newEpisode.setIntro(episodes.get(i).getIntro().replaceAll("[^\\p{ASCII}]", ""));
				 episodesList.add(newEpisode);
				 // The header counts cells, not episodes: after three cells it reads "3
				 // Filter/Episodes".
				 text_title.setText(episodesList.size()+" Filter/Episodes");
				 contentAdapter.notifyDataSetChanged();
				
			}else{
				// A new cell starts when either the season or the title differs from the previous
				// entry. The copy below matches the one made for the first entry.
				if(!episodes.get(i).getSeason().equals(episodes.get(i-1).getSeason()) || 
						!episodes.get(i).getTitle().equals(episodes.get(i-1).getTitle())){
					if(Integer.parseInt(episodes.get(i).getEpisode())> 0){
						newEpisode.setTitle(episodes.get(i).getTitle().replaceAll("[^\\p{ASCII}]", "")+  " season "+episodes.get(i).getSeason());
					 }
					 newEpisode.setImage_url(episodes.get(i).getImage_url());
					 newEpisode.setId(episodes.get(i).getId());
					 newEpisode.setDescription(episodes.get(i).getDescription());
					 newEpisode.setDirector(episodes.get(i).getDirector());
					 newEpisode.setTime(episodes.get(i).getTime());
					 newEpisode.setYear(episodes.get(i).getYear());
					 newEpisode.setCast(episodes.get(i).getCast());
					 newEpisode.setTokens(episodes.get(i).getTokens());
					 newEpisode.setSub_time(episodes.get(i).getSub_time());
					 newEpisode.setRating(episodes.get(i).getRating());
					 newEpisode.setRated(episodes.get(i).getRated());
					 newEpisode.setHasTrailer(episodes.get(i).getHasTrailer());
					 newEpisode.setSeason(episodes.get(i).getSeason());
					 newEpisode.setEpisode(episodes.get(i).getEpisode());
					 newEpisode.setEpisodetitle(episodes.get(i).getEpisodetitle().replaceAll("[^\\p{ASCII}]", ""));
					 newEpisode.setIntro(episodes.get(i).getIntro().replaceAll("[^\\p{ASCII}]", ""));
					 episodesList.add(newEpisode);
					 text_title.setText(episodesList.size()+" Filter/Episodes");
					 contentAdapter.notifyDataSetChanged();
				}
				
			}
		}
		
	}
	public void Search(){
		
		 // Both views belong to the hosting activity, not to this fragment's own layout.
		 final ImageView  image=(ImageView)getActivity().findViewById(R.id.button_header_back);
		 image.setVisibility(View.VISIBLE);
		 final EditText editText=(EditText)getActivity().findViewById(R.id.search_box);
		 // INVISIBLE hides the search box but keeps its space in the header layout.
		 editText.setVisibility(View.INVISIBLE);
		 if(image!=null && editText!=null){
			 image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Replacing the frame container and adding the change to the back stack lets
					// the back key return to this fragment.
					SearchFragment searchFragment = new SearchFragment();
					FragmentTransaction fr=getActivity().getSupportFragmentManager().beginTransaction();
					fr.replace(R.id.frame, searchFragment);
		            fr.addToBackStack(null);
					fr.commit();
				}
			});
			 
		 }
}


}
