/*
 * Names the outcome of a hint; SUCCEED is its only value.
 */
package com.dortelix.logicpuzzle.pipeline;

public enum HintResult {
    SUCCEED
}
