/*
 * Filters a given comic list in the background, keeping each comic whose name contains the keyword
 * as a case-insensitive substring, and passes the matches to HomeActivity.SearchResult on the UI
 * thread.
 */
package com.welbeno.manga.bookstore.asyntask;

import android.os.AsyncTask;

import com.welbeno.manga.bookstore.activity.HomeActivity;
import com.welbeno.manga.bookstore.model.Comic;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsyntaskSearch extends AsyncTask<String, Integer, ArrayList<Comic>>{
    ArrayList<Comic> list;
    HomeActivity homeActivity;
    public AsyntaskSearch(HomeActivity homeActivity, ArrayList<Comic> list){
        this.homeActivity = homeActivity;
        this.list = list;
    }
		
	
	@Override
	protected ArrayList<Comic> doInBackground(String... params) {
		String keyword = params[0];
		ArrayList<Comic> listComic = new ArrayList<>();
		for(Comic comic : list){
	        // Pattern.quote makes regex characters in the keyword match literally, and
	        // UNICODE_CASE extends case folding beyond ASCII letters.
	        Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	        Matcher m = pattern.matcher(comic.getName());
	        if(m.find()){
	        	listComic.add(comic);
	        }
		}
		return listComic;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Comic> result) {
		super.onPostExecute(result);
        homeActivity.SearchResult(result);
	}
}
