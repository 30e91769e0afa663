// Stand-in for Google Play services' ApiException (com.google.android.gms.common.api): a failed
// call of one of the Google stand-ins in stubs/, with Google's status code (e.g. 12501, sign-in
// cancelled).
package com.google.android.gms.common.api

class ApiException(val statusCode: Int) : Exception("$statusCode: ")
