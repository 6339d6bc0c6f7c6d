/*
 * Pairs a breadcrumb label with an optional click callback, null by default.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

data class AppBreadcrumbEntry(
    val label: String,
    val onClick: (() -> Unit)? = null,
)
