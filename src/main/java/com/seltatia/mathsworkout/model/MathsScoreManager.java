package com.seltatia.mathsworkout.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class MathsScoreManager implements Serializable {
    private static final long serialVersionUID = 4005900934553416645L;
    public static int MAX_SCORES_TO_KEEP = 100;
    private ArrayList<MathsScore> scores = null;
    
    public MathsScoreManager(MathsUser user) {
        this.scores = user.getScores();
    }
    
    public void addScore(MathsScore s) {
        this.scores.add(s);
    }
    
    public MathsScore getScore(int pos) {
        return scores.get(pos);
    }
    
    public MathsScoreResult processNewScore(MathsScore newScore) {
        MathsScoreResult results = null;
        int size, i;
        size = i = 0;
        
        if (!scores.isEmpty()) {
            size = scores.size();
            ArrayList<MathsScore> theScores = new ArrayList<MathsScore>();
            
            // first extract all high scores that match initial game search
            for (i = 0; i < size; i++) {
                MathsScore score = scores.get(i);
                if (score.getDifficulty() == newScore.getDifficulty() && score.getGameMode().equals(newScore.getGameMode()) && score.getNumberOfQuestions() == newScore.getNumberOfQuestions()) {
                    theScores.add(score);
                }
            }
            
            if (theScores.isEmpty()) {
                // no scores exist yet
                addScore(newScore);
                results = new MathsScoreResult(true, 1, newScore);
                return results;
            } else {
                // check ranking in list, sort list and then afterwards check against maximum allowable position and reduce list if necessary
                Collections.sort(theScores);
                int newPosition = -1;
                int freeSlotCounter = 1;
            
                for (i = 0; i < theScores.size(); i++) {
                    MathsScore existingScore = theScores.get(i);
                    if (newScore.getTime()<existingScore.getTime()) {
                        newPosition = i;
                        break;
                    }
                    freeSlotCounter++;
                }
                
                if ((newPosition == -1) && theScores.size() >= MAX_SCORES_TO_KEEP) {
                    // no free slots on list, no need to add this to list, sort, and remove lowest on list, as it will just get removed
                    results = new MathsScoreResult(false, -1, newScore);
                    return results;
                }
                
                if (newPosition == -1) {
                    newPosition = freeSlotCounter-1;
                }
                
                theScores.add(newScore);
                Collections.sort(theScores);
                if (theScores.size() > MAX_SCORES_TO_KEEP) {
                    // peel off lowest positioned score and remove it from the stored scores
                    MathsScore lowScore = theScores.get(theScores.size()-1);
                    scores.remove(lowScore);
                }
                
                scores.add(newScore);                
                results = new MathsScoreResult(true, newPosition+1, newScore);
            }
        }
        else {
            // no scores exist yet
            addScore(newScore);
            results = new MathsScoreResult(true, 1, newScore);
        }
        
        return results;
    }    
    
    public ArrayList<MathsScore> getAllMatchingHighScores(MathsScore aScore) {
        int size = this.scores.size();
        ArrayList<MathsScore> theScores = new ArrayList<MathsScore>();
        if (size != 0) {
            // first extract all high scores that match initial game search
            for (int i=0; i<size; i++) {
                MathsScore score = scores.get(i);
                if (score.getDifficulty() == aScore.getDifficulty() && score.getGameMode().equals(aScore.getGameMode()) && score.getNumberOfQuestions() == aScore.getNumberOfQuestions()) {
                    theScores.add(score);
                }
            }
            
            if (theScores.size()>1)
                Collections.sort(theScores);
            
            return theScores;
        }
        else
            return theScores;
    }
}
