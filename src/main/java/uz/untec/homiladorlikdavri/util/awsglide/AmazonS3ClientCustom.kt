package uz.untec.homiladorlikdavri.util.awsglide

import com.amazonaws.AmazonWebServiceRequest
import com.amazonaws.Request
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.http.HttpMethodName
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import uz.untec.homiladorlikdavri.data.remote.service.ServerAddress

/**
 * The S3 client of the app's photo bucket: the store at ServerAddress.s3, addressed path style
 * (endpoint/bucket/key), so that it need not be Amazon's. The address is read for each request.
 */
class AmazonS3ClientCustom(credentials: BasicAWSCredentials) :
    AmazonS3Client(credentials, Region.getRegion(Regions.US_EAST_1)) {

    private var storeAddress = ""

    init {
        setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
    }

    override fun <X : AmazonWebServiceRequest> createRequest(
        bucketName: String?, key: String?, originalRequest: X, httpMethod: HttpMethodName
    ): Request<X> {
        val address = ServerAddress.s3.trimEnd('/')
        if (address != storeAddress) {
            setEndpoint(address)
            storeAddress = address
        }
        return super.createRequest(bucketName, key, originalRequest, httpMethod)
    }

    companion object {
        const val BUCKET = "homiladorlik-davri"

        /** The object's address in the store, as Glide fetches it. */
        fun objectUrl(path: String): String = "${ServerAddress.s3.trimEnd('/')}/$BUCKET/$path"
    }
}
