/*
 * Names the states a property panel can be in: hidden, showing a detail, creating or editing.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model

enum class PropiedadPanelMode { NONE, DETALLE, CREAR, EDITAR }
