/*
 * Keeps the favourite team ids in a static list that is loaded lazily from favteams.tms, where
 * they are stored separated by "|". Adding or removing a team sets needsSave, and saveIfNeeded
 * writes the list only when that flag is set. Adding a new team also starts a thread that scans
 * allMatches and marks that team's upcoming matches as favourites.
 */
package com.lorvavo.footylivescores;

import android.content.Context;

import java.util.ArrayList;

public class SingletonFavTeams {

    /**
     * null means the ids have not been loaded yet; each accessor loads them before use.
     */
    static ArrayList<Integer> favTeamsIds;

    public static final String FILE_FAV_TEAMS = "favteams.tms";
    /**
     * Set by addFavTeam and removeFavTeam, and cleared after each write.
     */
    static boolean needsSave = false;
    static ArrayList<Team> allTeams;

    private static void saveFavTeamIdsToFile(ArrayList<Integer> ids, Context cnt)
    {
        StringBuilder bld = new StringBuilder();

        // The ids [3, 7, 12] are written as "3|7|12", with no separator after the last one.
        for(int i=0;i<ids.size()-1;i++)
        {
            bld.append(ids.get(i));
            bld.append("|");
        }

        // An empty list writes an empty file, so the last team removed stays removed.
        if(ids.size()>0) bld.append(ids.get(ids.size()-1));

        ApplicationFootballLiveScores.saveStringToFile(FILE_FAV_TEAMS,bld.toString(),cnt);

        needsSave = false;
    }

    public static void UpgradeFrom1p0(ArrayList<Integer> ids, Context cnt)
    {
        saveFavTeamIdsToFile(ids,cnt);
    }

    public static void saveIfNeeded(Context cnt)
    {
        if(needsSave && favTeamsIds!=null)
        {
            saveFavTeamIdsToFile(favTeamsIds,cnt);
            needsSave = false;
        }
    }

    private static void loadFavTeamIds(Context cnt)
    {
        String content = ApplicationFootballLiveScores.getStringFromFile(FILE_FAV_TEAMS,cnt,false);
        favTeamsIds = new ArrayList<>();

        // A null file content leaves the list empty.
        if(content!=null)
        {
            String[] ids = content.split("\\|");
            for(String id:ids)
                favTeamsIds.add(Integer.parseInt(id));
        }
    }

    public static boolean isFavTeam(int id)
    {
        if(favTeamsIds==null)
            loadFavTeamIds(ApplicationFootballLiveScores.mContext);

        return favTeamsIds.contains(id);
    }

    //Returns true if was added, false if it already exists in the arraylist
    public static boolean addFavTeam(int id)
    {
        boolean added = true;

        if(favTeamsIds==null)
            loadFavTeamIds(ApplicationFootballLiveScores.mContext);

        if(favTeamsIds.contains(id)) //returns false
        {
            added  = false;
        }
        else {
            favTeamsIds.add(id); //Adds the team

            // The match scan runs on its own thread, so this returns before the matches are added.
            checkForMatchesOfOneTeamOnAnotherThread(id); //Adds matches
            needsSave = true;
        }

        return added;
    }

    public static boolean removeFavTeam(int id)
    {
        boolean removed = false;

        if(favTeamsIds==null)
            loadFavTeamIds(ApplicationFootballLiveScores.mContext);

        for(int i=0;i<favTeamsIds.size();i++)
        {
            // The match compares intValue and removes by index, so remove takes a position, not an
            // id. Only the first match is removed.
            if(favTeamsIds.get(i).intValue() == id)
            {
                favTeamsIds.remove(i);
                needsSave = true;
                removed = true;
                break;
            }
        }

        return removed;
    }

    public static void checkForMatchesOfOneTeamOnAnotherThread(final int tid)
    {
        Runnable checkForMatchesRunnable = new Runnable() {
            @Override
            public void run() {
                SingletonFavTeams.checkForMatchesOfOneTeam(tid);
            }
        };

        Thread checkForMatchesThread = new Thread(checkForMatchesRunnable);
        checkForMatchesThread.start();
    }

    public static void checkForMatchesOfOneTeam(int tid)
    {
        // Id 0 is ignored.
        if(tid==0) return;

        // Nothing happens while no matches are loaded.
        if(ApplicationFootballLiveScores.allMatches==null) return;

        for(ArrayList<BaseItem> date:ApplicationFootballLiveScores.allMatches.values())
        {
            for(BaseItem item: date)
            {
                // Only matches not yet past, with the team on either side, are added.
                if(item.getItemType()==BaseItem.ITEM_TYPE_MATCH) //match item
                {
                    Match mch = (Match) item;

                    if(!mch.isPast())
                        if(mch.getlTeamId() == tid || mch.getrTeamId() == tid )
                            ApplicationFootballLiveScores.addFavMatch(mch);
                }
            }
        }
    }

    public synchronized static ArrayList<Integer> getFavTeamsIds(Context cnt)
    {
        if(favTeamsIds==null)
            loadFavTeamIds(cnt);

        return favTeamsIds;
    }
}
