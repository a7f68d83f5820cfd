package com.solvavan.model;

/**
 * A genre picked for a playlist, as GenreListener hands them on; nothing reads its fields yet.
 */
public class Genre {
}
