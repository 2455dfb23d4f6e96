/*
 * Three outcomes, WIN, LOOSE and DRAFT, in that ordinal order; GameResultProcessor picks one from
 * two int moves.
 */
package com.lanleria.twin.api.dto;

public enum GameResult {
	WIN,LOOSE,DRAFT
}
