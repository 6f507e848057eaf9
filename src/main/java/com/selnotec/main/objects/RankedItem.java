/*
 * A head view item for a target id that adds a plain score and rank, both 0 until set.
 */
package com.selnotec.main.objects;

import com.selnotec.main.viewData.HeadViewData;

public class RankedItem extends HeadViewData {

    private int score;
    private int rank;

    public RankedItem(int targetId) {
        super(0, targetId);
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
