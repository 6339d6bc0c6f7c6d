package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.ImagenMarcaPendiente
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.MarcaImagenSeccion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconAction
import com.gartadex.TiendaAppSaaS.ui.common.components.imagen.AppEncuadreImagenDialog

@Composable
internal fun ProveedorFormPanel(
    contacto: Contacto?,
    defaults: ProveedorLogisticaDefaults?,
    subiendoFoto: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (
        String, String, String?, String?, List<Int>?, List<Int>?, Boolean?,
        ProveedorLogisticaInput,
    ) -> Unit,
    onSubirFotoProveedor: (ImagenMarcaPendiente) -> Unit,
    onAviso: (String) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    var eligiendoHora by remember { mutableStateOf<String?>(null) }

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Nuevo proveedor", style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            AppIconAction(onClick = onDismiss, accessibilityLabel = "Cerrar") {
                AppIcon(AppIcons.Close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
            }
        }
    }
}

// Días de la 1.ª y 2.ª quincena (1..31). Con ambos cargados, el primero debe
// ser menor que el segundo; si no, no queda ningún día elegido.
@Composable
private fun DiasQuincenales(
    dias: Set<Int>,
    onDias: (Set<Int>) -> Unit,
) {
    val ordenados = dias.sorted()
    // The fields are seeded from the sorted set only on first composition. Later changes to `dias`
    // from outside do not rewrite the text.
    var texto1 by remember { mutableStateOf(ordenados.getOrNull(0)?.toString().orEmpty()) }
    var texto2 by remember { mutableStateOf(ordenados.getOrNull(1)?.toString().orEmpty()) }

    fun sincronizar() {
        val n1 = texto1.toIntOrNull()
        val n2 = texto2.toIntOrNull()
        // Only two filled numbers are compared; if either field is empty, the other day is sent
        // alone. For example, 20 and 5 give no days, and 5 and 20 give {5, 20}.
        if (n1 != null && n2 != null && n1 >= n2) {
            onDias(emptySet())
        } else {
            onDias(listOfNotNull(n1, n2).toSet())
        }
    }

    // Solo dígitos, hasta dos; null si el número queda fuera de 1..31.
    fun filtrar(v: String): String? =
        v.filter { it.isDigit() }.take(2).takeIf { f -> f.toIntOrNull()?.let { it in 1..31 } ?: true }

    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        OutlinedTextField(
            value = texto1,
            onValueChange = { v -> filtrar(v)?.let { texto1 = it; sincronizar() } },
            singleLine = true,
            modifier = Modifier.weight(1f),
        )
        OutlinedTextField(
            value = texto2,
            onValueChange = { v -> filtrar(v)?.let { texto2 = it; sincronizar() } },
            singleLine = true,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Foto del proveedor: sección de imagen y diálogo de encuadre para subirla.
 */
@Composable
private fun FotoProveedor(
    urlImagen: String?,
    nombre: String,
    enabled: Boolean,
    subiendo: Boolean,
    onSubir: (ImagenMarcaPendiente) -> Unit,
    onAviso: (String) -> Unit,
) {
    var pendiente by remember { mutableStateOf<ByteArray?>(null) }
    // Set only when this dialog starts an upload, so the end of some other upload never closes a
    // crop the user is still working on.
    var enviada by remember { mutableStateOf(false) }
    // Limpia el diálogo recién cuando la subida enviada TERMINA.
    LaunchedEffect(subiendo) {
        // This also runs on first composition with `subiendo` false. Because `enviada` is still
        // false then, nothing is cleared.
        if (!subiendo && enviada) { pendiente = null; enviada = false }
    }
    MarcaImagenSeccion(
        helper = "Puedes actualizar la imagen sin guardar los cambios de datos.",
        accion = if (urlImagen == null) "Agregar imagen" else "Actualizar imagen",
        contenido = { fotoModifier -> CaraProveedor(nombre, urlImagen, fotoModifier) },
        enabled = enabled,
        enSeleccionBytes = { bytes -> pendiente = bytes },
        onAviso = onAviso,
    )

    // The dialog is shown exactly while bytes are pending. Setting `pendiente` to null is what
    // closes it.
    pendiente?.let { bytes ->
        AppEncuadreImagenDialog(
            bytes = bytes,
            titulo = "Foto del proveedor",
            nota = "Sale cuadrada (1:1), de 300 px, en WebP",
            procesando = subiendo,
            null,
            alEncuadrar = { fondo, giro, encuadre ->
                enviada = true
                // No se cierra el diálogo acá: el LaunchedEffect(subiendo)
                // lo limpia cuando termina la subida.
                onSubir(ImagenMarcaPendiente(bytes, fondo, giro, encuadre))
            },
            alCancelar = { if (!subiendo) pendiente = null },
            etiquetaAccion = "Subir",
            etiquetaProcesando = "Subiendo...",
        )
    }
}
