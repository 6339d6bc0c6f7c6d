package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Lambdas sin estado de ConteoDetallePanel*/
object `ComposableSingletons$ConteoDetallePanelKt` {

    // Texto del botón "Quitar"
    internal val `lambda$1654681760`: @Composable RowScope.() -> Unit = {
        AppText(
            text = "Quitar"
        )
    }

    // Texto del botón "Continuar captura"
    internal val `lambda$1450116037`: @Composable RowScope.() -> Unit = {
        AppText(
            text = "Continuar captura"
        )
    }

    // Contenido del botón: icono de búsqueda, espacio y texto
    internal val `lambda$1326298245`: @Composable RowScope.() -> Unit = {
        AppIcon(
            icon = AppIcons.search,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText(
            text = "Ver productos ya registrados"
        )
    }

    // Texto del botón "Confirmar revisión"
    internal val `lambda$1728991310`: @Composable RowScope.() -> Unit = {
        AppText(
            text = "Confirmar revisi\u00f3n"
        )
    }

    // Texto del botón "Cancelar"
    internal val `lambda$1500543762`: @Composable RowScope.() -> Unit = {
        AppText(
            text = "Cancelar"
        )
    }

    // Vista previa: detalle del conteo de ejemplo
    internal val `lambda$_1192489662`: @Composable () -> Unit = {
        ConteoDetalleContent(
            ConteosUiState(
                conteoSeleccionadoId = 1L,
                panelStack = listOf(ConteoPanelMode.DETALLE),
                conteo = conteoDetalleEjemplo(),
            ),
            ConteoDetalleCallbacks(),
            ConteoDetallePermisos(),
            Modifier.fillMaxSize(),
        )
    }

    // Vista previa: conteo inicial con productos que ya tienen stock (siembra)
    internal val `lambda$1300638577`: @Composable () -> Unit = {
        ConteoDetalleContent(
            ConteosUiState(
                conteoSeleccionadoId = 1L,
                panelStack = listOf(ConteoPanelMode.DETALLE),
                conteo = conteoDetalleEjemplo().copy(
                    tipo = "INICIAL",
                    observacion = null,
                    permiteSiembra = true,
                    items = listOf(
                        ConteoItemResponse(11L, 101L, "Coca-Cola 600ml", "BEB-0012", "UND", "RECHAZADO_CON_STOCK", Decimal("12")),
                        ConteoItemResponse(12L, 102L, "Agua pura 500ml", "BEB-0020", "UND", "EN_CONTEO"),
                    ),
                ),
                siembra = SiembraState(
                    true,
                    mensaje = "Hay productos que ya tienen stock",
                    conteoId = 1L,
                    sucursalId = 0L,
                ),
            ),
            ConteoDetalleCallbacks(),
            ConteoDetallePermisos(),
            Modifier.fillMaxSize(),
        )
    }

    // Vista previa: conteo confirmado con error al anular
    internal val `lambda$451814219`: @Composable () -> Unit = {
        ConteoDetalleContent(
            ConteosUiState(
                conteoSeleccionadoId = 1L,
                panelStack = listOf(ConteoPanelMode.DETALLE),
                conteo = conteoDetalleEjemplo().copy(
                    estado = "CONFIRMADO",
                    totalEsperado = Decimal("63"),
                    totalSobrante = Decimal("0"),
                    totalFaltante = Decimal("4"),
                    diferenciaValor = Decimal("-21.5"),
                    fechaConfirmacion = "2026-11-05T12:00:00",
                    anulable = true,
                ),
                anular = AnularConteoState(
                    motivo = "Conteo duplicado",
                    error = "No se pudo anular la revisi\u00f3n",
                ),
            ),
            ConteoDetalleCallbacks(),
            ConteoDetallePermisos(),
            Modifier.fillMaxSize(),
        )
    }
}

/**
 * Singleton composables lambdas. Used to cache Composable functions in the class to avoid
 * recreating them on every recomposition.
 */
internal object `ComposableSingletons$ConteoItemDialogsKt` {
  
  /**
   * Fixed-text row content, so one shared instance serves every recomposition.
   */
  internal val `lambda$_1830621947`: @Composable
    RowScope.() -> Unit = {
      AppText(text = "Reintentar")
    }
  
  internal val `lambda$_2119497123`: @Composable
    RowScope.() -> Unit = {
      AppText(text = "Cancelar")
    }
  
  internal val `lambda$_1897010636`: @Composable
    RowScope.() -> Unit = {
      AppText(text = "Cancelar")
    }
  
  /**
   * Every callback is an empty remembered lambda, so it keeps one instance across recompositions
   * and user input never changes this dialog.
   */
  internal val `lambda$_1769161797`: @Composable
    () -> Unit = {
      ConteoRegistroDialog(
        state = registroDialogo,
        corridor = "Tienda principal",
        onCantidadChange = remember {{ _ -> }},
        onValorChange = remember {{ _ -> }},
        onGuardar = remember {{ }},
        onCancelar = remember {{ }},
        onDismiss = remember {{ }},
      )
    }
  
  /**
   * An empty textoCantidad with mensajeError shows the dialog after a failed save; the instruction
   * says 0 is the entry when nothing was found.
   */
  internal val `lambda$_1304794194`: @Composable
    () -> Unit = {
      ConteoRegistroDialog(
        state = registroDialogo.copy(
          textoCantidad = "",
          instruccion = "Teclea la cantidad (si no hallaste nada, escribe 0)",
          mensajeError = "No se pudo guardar el registro",
        ),
        onCantidadChange = remember {{ _ -> }},
        onValorChange = remember {{ _ -> }},
        onGuardar = remember {{ }},
        onCancelar = remember {{ }},
        onDismiss = remember {{ }},
      )
    }
  
  /**
   * ELIMINAR_REGISTRO passes the registro being removed; the QUITAR case below passes none.
   */
  internal val `lambda$1302463902`: @Composable
    () -> Unit = {
      val state = ConfirmarAccionItemState(
        accion = AccionItemConteo.ELIMINAR_REGISTRO,
        productoId = 11L,
        nombre = "Coca-Cola 600ml",
        registro = registroEjemplo,
        cantidad = 3,
      )
      ConfirmarAccionItemDialog(
        state = state,
        onConfirmar = remember {{ }},
        onCancelar = remember {{ }},
      )
    }
  
  internal val `lambda$_2010022544`: @Composable
    () -> Unit = {
      val state = ConfirmarAccionItemState(
        accion = AccionItemConteo.QUITAR,
        productoId = 11L,
        nombre = "Coca-Cola 600ml",
        cantidad = 3,
        mensajeError = "No se pudo quitar el producto",
      )
      ConfirmarAccionItemDialog(
        state = state,
        onConfirmar = remember {{ }},
        onCancelar = remember {{ }},
      )
    }
}
