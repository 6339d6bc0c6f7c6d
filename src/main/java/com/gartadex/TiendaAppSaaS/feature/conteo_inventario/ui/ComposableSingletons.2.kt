package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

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
