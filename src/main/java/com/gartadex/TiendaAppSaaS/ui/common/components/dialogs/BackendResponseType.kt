/*
 * Lists the kinds of backend response a dialog state can report.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.dialogs

enum class BackendResponseType {
    SUCCESS,
    UNAUTHORIZED,
    NOT_FOUND,
    SERVER_ERROR,
    GENERIC
}
