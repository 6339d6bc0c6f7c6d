/*
 * Two clearing choices, SET_ZERO and SET_NULL, with no data or behavior of their own.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

enum class ClearBehavior {
    SET_ZERO,

    SET_NULL
}
