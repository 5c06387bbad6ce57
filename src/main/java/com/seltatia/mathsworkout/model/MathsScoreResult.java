/*
 * Carries the outcome of ranking one finished game: whether it made the high-score list, its
 * 1-based rank there, and the score itself. MathsScoreManager.processNewScore builds it with false
 * and -1 when the list is full and the new time is not faster.
 */
package com.seltatia.mathsworkout.model;

public class MathsScoreResult {
    private boolean newHighScore = false;
    private int newRank = -1;
    private MathsScore score = null;
    
    public MathsScoreResult(boolean newHighScore, int newRank, MathsScore score) {
        this.newHighScore = newHighScore;
        this.newRank = newRank;
        this.score = score;
    }
    
    public boolean isNewHighScore() {
        return this.newHighScore;
    }
    
    public void setNewHighScore(boolean newHighScore) {
        this.newHighScore = newHighScore;
    }
    
    public int getNewRank() {
        return this.newRank;
    }
    
    public void setNewRank(int newRank) {
        this.newRank = newRank;
    }
    
    public MathsScore getScore() {
        return this.score;
    }
    
    public void setScore(MathsScore score) {
        this.score = score;
    }
}
