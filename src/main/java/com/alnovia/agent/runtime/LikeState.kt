/*
 * Three-way like state: liked, unliked, or neither (Normal).
 */
package com.alnovia.agent.runtime

enum class LikeState {
    Like,
    UnLike,
    Normal
}
