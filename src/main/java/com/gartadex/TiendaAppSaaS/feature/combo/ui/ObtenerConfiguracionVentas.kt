/*
 * Fetches the sales configuration by suspending on the given repository's obtener call.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository

/**
 * Any exception thrown by obtener reaches the caller, since nothing here catches it.
 */
internal suspend fun obtenerConfiguracionVentas(repo: ConfiguracionVentasRepository): ConfiguracionVentas = repo.obtener()
