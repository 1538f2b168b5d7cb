/*
 * Holds a list of integer ids. The constructor keeps the caller's own list, so later changes to
 * that list show through getIds.
 */
package es.fenvedor.intratimeroute.params;

import java.util.ArrayList;

/**
 * Defines lista de IDs
 */
public class IdList {

    private ArrayList<Integer> ids = new ArrayList<>();

    public IdList(ArrayList<Integer> ids) {
        this.ids = ids;
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }

}
