package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.OrdenPresentacionPos
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui.FormatoCompartirUi
import com.gartadex.TiendaAppSaaS.feature.facturacion.ui.ComportamientoItemDuplicado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Read-only view of the company settings. It shows them once loaded; otherwise it shows a loading
 * row, or an error row with a retry button.
 */
@Composable
private fun ColumnScope.ConfigEmpresaCardContenido(
    state: ConfiguracionDispositivoUiState,
    ty: Typography,
    cs: ColorScheme,
    onReintentar: () -> Unit,
) {
    Column(Modifier.padding(Dimens.spaceExtraLarge + Dimens.spaceSmall)) {
        CardHeader(
            AppIcons.lock,
            "Configurado por la empresa",
            "Igual en todas las terminales. Se edita en Empresa > Configuración de ventas.",
        )
        val e = state.empresa
        // Order matters: loaded data wins over the loading flag, so a reload keeps the last values
        // on screen instead of a spinner. The else branch covers both a reported error and the
        // case where nothing is loaded and nothing is loading.
        when {
            e != null -> {
                // Labels are resolved from stored keys. Rounding lists the steps in TipoRedondeo
                // declaration order, not the order stored in escalones. It shows an empty value
                // when none match. A maxVentasLocal of zero reads "Ninguna".
                val secciones = listOf(
                    "Recorrido y carrito" to listOf(
                        "Tipo de venta" to TipoVenta.from(e.tipoVenta).label,
                        "Producto duplicado" to ComportamientoItemDuplicado.desdeKey(e.comportamientoDuplicado).label,
                        "Orden de presentaciones" to OrdenPresentacionPos.desdeKey(e.ordenPresentaciones).label,
                    ),
                    "Cobro" to listOf(
                        "Auto-rellenar efectivo" to siNo(e.autorellenarEfectivo),
                        "Consumidor Final automático" to siNo(e.autoSeleccionarCf),
                        "Acción principal" to if (e.guardarLocalPrincipal) "Guardar en local" else "Procesar pago",
                    ),
                    "Precios" to listOf(
                        "Margen mínimo" to "${e.margenMinimo}%",
                        "Margen sugerido" to "${e.margenDefault}%",
                        "Redondeo" to TipoRedondeo.entries
                            .filter { it in e.escalones }
                            .joinToString(", ") { it.etiqueta },
                        "Análisis de costos [F4]" to siNo(e.mostrarBotonCostos),
                    ),
                    "Documento" to listOf(
                        "Sello de estado" to siNo(e.mostrarSelloDetalle),
                        "Formato al compartir" to FormatoCompartirUi.desdeKey(e.formatoCompartir).label,
                    ),
                    "Operación" to listOf(
                        "Ventas retenidas sin subir" to if (e.maxVentasLocal == 0)
                            "Ninguna" else e.maxVentasLocal.toString(),
                        "Cerrar sesión al cerrar turno" to siNo(e.logoutAlCerrarTurno),
                    ),
                )
                // Dos columnas en anchos grandes; una sola en los angostos.
                BoxWithConstraints(Modifier.fillMaxWidth()) {
                    // The width is measured inside the card's padding, not across the screen.
                    val dosColumnas = maxWidth >= 480.dp
                    if (dosColumnas) {
                        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
                            // With five sections, the left column gets the first three and the
                            // right one gets the last two. A new section appended at the end lands
                            // on the right.
                            Column(Modifier.weight(1f)) { seccionesContenido(secciones.take(3)) }
                            Column(Modifier.weight(1f)) { seccionesContenido(secciones.drop(3)) }
                        }
                    } else {
                        Column { seccionesContenido(secciones) }
                    }
                }
                AppText(
                    "Si algo de esto tiene que cambiar, pídeselo a un administrador: aplica a todas las cajas, no solo a esta.",
                    Modifier.padding(top = Dimens.spaceLarge),
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall,
                )
            }

            state.cargandoEmpresa -> Row(
                Modifier.padding(vertical = Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppCircularProgressIndicator(
                    Modifier.size(Dimens.progressSize),
                    strokeWidth = Dimens.progressStroke,
                )
                AppText(
                    "Cargando la configuración de la empresa",
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall,
                )
            }

            else -> Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The message takes the remaining width so the retry button stays at the end.
                // Without a message from the state, a generic one is shown.
                AppText(
                    state.errorEmpresa ?: "No se pudo cargar la configuración de la empresa",
                    Modifier.weight(1f),
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall,
                )
                AppTextButton(onClick = onReintentar) { AppText("Reintentar") }
            }
        }
    }
}

/** Título de cada sección seguido de sus renglones "etiqueta: valor". */
@Composable
private fun seccionesContenido(secciones: List<Pair<String, List<Pair<String, String>>>>) {
    // A section with no rows still shows its title.
    secciones.forEach { (titulo, renglones) ->
        EmpresaSectionLabel(titulo)
        renglones.forEach { (etiqueta, valor) ->
            EmpresaFila(etiqueta, valor)
        }
    }
}
