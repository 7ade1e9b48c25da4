/*
 * Data access methods for Site rows; SiteDAO_Impl implements them over Room.
 */
package com.renbevo.moodlemobile;

import java.util.List;

public interface SiteDAO {

    public void update(Site p0);

    public List<Site> getAll();

    public void logout();
}
