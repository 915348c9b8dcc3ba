/*
 * Keeps sponsors in the local database and notifies registered listeners after each update. Server
 * lists go through updateSponsorList into one transactional table update, after which every
 * listener is called. The three getters read back sponsors of levels 1, 2 and 3, each sorted
 * ascending by the order column.
 */
package com.milator.bl;

import com.milator.bc.DataBaseConnector;
import com.milator.bo.Sponsor;
import com.milator.listener.OnUpdateSponsorsListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SponsorManager {

    private static final SponsorManager instance = new SponsorManager();
    private final List<OnUpdateSponsorsListener> onUpdateSponsorsListeners = new ArrayList<>();

    public static SponsorManager getInstance() {
        return instance;
    }

    private SponsorManager() {
    }


    /**
     * Listeners are appended, not replaced. Adding the same one twice makes it fire twice per
     * update, and a delete removes one occurrence.
     */
    public void setOnUpdateSponsorsListener(OnUpdateSponsorsListener listener) {
        onUpdateSponsorsListeners.add(listener);
    }

    public void deleteOnUpdateSponsorsListener(OnUpdateSponsorsListener listener) {
        onUpdateSponsorsListeners.remove(listener);
    }


    public void updateSponsorList(List<Sponsor> programsFromServer) throws SQLException {
        // An empty list leaves the table untouched and notifies no listener.
        if (!programsFromServer.isEmpty()) {
            DataBaseConnector.getInstance().updateTableFromListWithTransaction(programsFromServer, Sponsor.class);
            for(OnUpdateSponsorsListener listener : onUpdateSponsorsListeners ){
                listener.onSponsorUpdate();
            }
        }
    }

    public List<Sponsor> getMainSponsors() throws SQLException {
        return DataBaseConnector.getInstance().getDao(Sponsor.class).queryBuilder().orderBy("order", true).where().eq("sponsor_level", 1).query();
    }
    public List<Sponsor> getHighlightedSponsor() throws SQLException {
        return DataBaseConnector.getInstance().getDao(Sponsor.class).queryBuilder().orderBy("order", true).where().eq("sponsor_level", 2).query();
    }
    public List<Sponsor> getFurtherSponsor() throws SQLException {
        return DataBaseConnector.getInstance().getDao(Sponsor.class).queryBuilder().orderBy("order", true).where().eq("sponsor_level", 3).query();
    }



}
