/*
 * Groups sidebar entries under one titled heading, keeping their list order.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.sidebar

data class NavigationMenuSection(
    val title: String,
    val items: List<NavigationMenuItem>
)
