/*
 * Closed set of login events; NavigateHome is its only case.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

sealed interface LoginEvent {
    data object NavigateHome : LoginEvent
}
