/*
 * Two states for a menu module; menu items default to ACTIVE.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.sidebar

enum class ModuleAvailability {
    ACTIVE,
    COMING_SOON
}
