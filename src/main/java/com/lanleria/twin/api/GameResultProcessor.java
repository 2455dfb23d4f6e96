package com.lanleria.twin.api;

import com.lanleria.twin.api.dto.GameResult;

/**
 * Maps a pair of numeric moves to the outcome for the first player, used as a cyclic three-move
 * game.
 */
public class GameResultProcessor {
	
	/**
	 * Example: move 2 against 3 wins, 3 against 2 loses, 1 against 3 loses, 3 against 1 wins.
	 */
	public static GameResult calculateGameResult(int move, int opponentMove){
		GameResult result; // 0 - win, 1-loss, 2-draft
		// moves 1 and 3 wrap around and reverse the usual order
		if(move == 1 && opponentMove == 3){
			result = GameResult.LOOSE;
		}else if(move == 3 && opponentMove == 1){
			result = GameResult.WIN;
		}else if(move == opponentMove){
			result = GameResult.DRAFT;
		}else if(move > opponentMove){
			result = GameResult.LOOSE;
		}else{
			result = GameResult.WIN;
		}
		return result;
		
	}

}
