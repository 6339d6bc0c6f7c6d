/*
 * The four views the inventory side panel can switch between.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

enum class InventarioPanelMode { DETALLE, AJUSTE, TRANSFERENCIA, SELECCION_PRODUCTO }
