/*
 * Two constants naming which field, CODIGO or NOMBRE, a conflict concerns.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

enum class CampoConflicto { CODIGO, NOMBRE }
