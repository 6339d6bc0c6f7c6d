package com.gartadex.TiendaAppSaaS.ui.common.components.sidebar

import com.gartadex.TiendaAppSaaS.core.navigation.Screen

/**
 * Lists each item, then its direct children, section by section. Grandchildren are skipped and
 * duplicate destinations are kept.
 */
fun List<NavigationMenuSection>.destinations(): List<Screen> =
    flatMap { section -> section.items.flatMap { item ->
        listOf(item.destination) + item.children.map { it.destination }
    } }

// Title of the top-level item that has a child with the given route, if any.
fun List<NavigationMenuSection>.parentTitle(route: String): String? =
    flatMap(NavigationMenuSection::items)
        .firstOrNull { parent -> parent.children.any { it.destination.route == route } }
        ?.destination
        ?.title
