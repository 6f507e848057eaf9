/*
 * Stand-in for MaterialTabs (it.neokree.materialtabs; not served).
 * Told when a tap selects a tab, taps the selected one again, or leaves one.
 */
package it.neokree.materialtabs;

public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
