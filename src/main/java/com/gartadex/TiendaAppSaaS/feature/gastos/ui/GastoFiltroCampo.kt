/*
 * Lists the four fields an expense filter can target.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

enum class GastoFiltroCampo { FECHA, ESTADO, CLASIFICACION, CUENTA }
