package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog

/**
 * Diálogo para elegir un ícono del catálogo ([IconosCatalogo]).
 *
 * Parte marcado con [iconoActual]. Un clic marca un ícono y un segundo clic sobre el ya marcado
 * lo confirma, igual que Aceptar o Enter; [onSelect] recibe la clave elegida, o null si se
 * pulsa Quitar. [grupoInicial] (título de un grupo del catálogo) filtra la grilla al abrir.
 */
@Composable
fun IconoSelectorDialog(
    iconoActual: String?,
    onSelect: (String?) -> Unit,
    onDismiss: () -> Unit,
    titulo: String = "Elegir ícono",
    subtitulo: String? = null,
    grupoInicial: String? = null,
) {
    val query = remember { mutableStateOf("") }
    val foco = remember { FocusRequester() }
    val menuGrupos = remember { mutableStateOf(false) }
    val grupoSeleccionado = remember { mutableStateOf(grupoInicial) }
    // Posición del control de tamaño (0–1); 1/3 da cajas de 40 dp.
    val escala = remember { mutableStateOf(1f / 3f) }
    val seleccion = remember { mutableStateOf(iconoActual) }

    val texto = normalizarBusqueda(query.value.trim())
    val gruposFiltrados = remember(texto, grupoSeleccionado.value) {
        IconosCatalogo.grupos
            .filter { grupoSeleccionado.value == null || it.titulo == grupoSeleccionado.value }
            .map { g ->
                if (texto.isEmpty()) g
                else g.copy(iconos = g.iconos.filter { item ->
                    normalizarBusqueda(item.etiqueta).contains(texto) ||
                        item.clave.contains(texto) ||
                        item.tags.any { normalizarBusqueda(it).contains(texto) }
                })
            }
            .filter { it.iconos.isNotEmpty() }
    }
    val tamanoCaja = (32f + 24f * escala.value).dp

    LaunchedEffect(Unit) { foco.requestFocus() }

    AppDialog(onDismissRequest = onDismiss, maxWidth = 640.dp) {
        IconoSelectorDialogContent(
            query = query,
            foco = foco,
            cs = AppTheme.colorScheme,
            menuGrupos = menuGrupos,
            grupoSeleccionado = grupoSeleccionado,
            escala = escala,
            gruposFiltrados = gruposFiltrados,
            tamanoCaja = tamanoCaja,
            seleccion = seleccion,
            elegir = { clave -> selectIcono(onSelect, seleccion, clave) },
            claveActual = iconoActual,
            onSelect = onSelect,
            titulo = titulo,
            subtitulo = subtitulo,
            onDismiss = onDismiss,
        )
    }
}
