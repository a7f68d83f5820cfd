package com.solvavan.model;

/**
 * A genre picked for a playlist, as GenreListener hands them on; no screen picks genres yet.
 */
public class Genre {
}
