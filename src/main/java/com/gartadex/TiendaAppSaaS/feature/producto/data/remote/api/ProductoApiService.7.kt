package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoImagenResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.header
import io.ktor.http.HttpMethod

// This file shows part of the class ProductoApiService: the calls that add and replace
// gallery photos of a product by uploading them as multipart form data.
// Used here, declared in other parts:
//   private fun FormBuilder.webp(campo: String, bytes: ByteArray)
class ProductoApiService(private val client: HttpClient) {

    // POST productos/{id}/imagenes, agrega (no reemplaza) una foto
    //    de galería. Solo envía 'full', con descripción y orden opcionales.
    suspend fun agregarFotoGaleria(
        idempotencyKey: String,
        productoId: Long, full: ByteArray,
        descripcion: String?, orden: Int?
    ): ProductoImagenResponse = client.submitFormWithBinaryData(
        url = "productos/$productoId/imagenes",
        formData = formData {
            webp("full", full)
            // Null fields are left out of the form entirely rather than sent empty; orden goes as
            // decimal text.
            descripcion?.let { append("descripcion", it) }
            orden?.let { append("orden", it.toString()) }
        },
    ) {
        // The caller's key is sent so the server can recognise a retried upload and not add the
        // same photo twice.
        header("X-Idempotency-Key", idempotencyKey)
    }.body()

    // PUT productos/{id}/imagenes/{imagenId}, reemplaza una foto
    //    de galería existente. Solo 'full'.
    suspend fun reemplazarFotoGaleria(
        productoId: Long,
        imagenId: Long,
        full: ByteArray,
    ): ProductoImagenResponse = client.submitFormWithBinaryData(
        url = "productos/$productoId/imagenes/$imagenId",
        formData = formData {
            webp("full", full)
        },
    ) {
        // submitFormWithBinaryData sends a POST by default, so the method is switched here to make
        // this a PUT on the existing image.
        method = HttpMethod.Put
    }.body()
}
