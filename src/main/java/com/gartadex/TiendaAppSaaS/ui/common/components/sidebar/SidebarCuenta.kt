/*
 * Plain class for account fields with a nullable photo URL; instances compare by identity.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.sidebar

class SidebarCuenta(
    val nombre: String,
    val empresa: String,
    val correo: String,
    val urlFoto: String?
)
