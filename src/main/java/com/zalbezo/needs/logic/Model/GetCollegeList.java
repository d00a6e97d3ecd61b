package com.zalbezo.needs.logic.Model;

/**
 * List of colleges (not asked for by anything yet).
 */
public class GetCollegeList {
}
