/*
 * Three step states, Completado, Activo and Pendiente, declared in that order.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

enum class EstadoPaso { Completado, Activo, Pendiente }
