/*
 * Buffers a whole incoming frontend stream on the first getData call, runs a LIUM
 * speaker-diarization pipeline over the buffered feature frames, and splices speech start and end
 * signals around each speaker turn before handing the queue out one item per call. getData does
 * the reading, the diarization and the signal insertion in one pass, and uses mergeAndSortClusters
 * to turn the speaker clusters into time-ordered runs. Later calls only drain outputQueue.
 * firstCallToGetData links the passes: it turns true again once the queue empties, so the next
 * call starts a new pass. The diarization settings come from the fixed arguments array through
 * getParameter.
 */
package com.zalmerio.sphinx.frontend.endpoint;

import edu.cmu.sphinx.frontend.BaseDataProcessor;
import edu.cmu.sphinx.frontend.Data;
import edu.cmu.sphinx.frontend.DataEndSignal;
import edu.cmu.sphinx.frontend.DataProcessingException;
import edu.cmu.sphinx.frontend.DataStartSignal;
import edu.cmu.sphinx.frontend.DoubleData;
import edu.cmu.sphinx.frontend.FloatData;
import edu.cmu.sphinx.frontend.endpoint.SpeechEndSignal;
import edu.cmu.sphinx.util.props.PropertyException;
import edu.cmu.sphinx.util.props.PropertySheet;
import edu.cmu.sphinx.util.props.S4Integer;

import fr.lium.spkDiarization.lib.DiarizationException;
import fr.lium.spkDiarization.lib.MainTools;
import fr.lium.spkDiarization.lib.SpkDiarizationLogger;
import fr.lium.spkDiarization.lib.libDiarizationError.DiarizationError;
import fr.lium.spkDiarization.libClusteringData.Cluster;
import fr.lium.spkDiarization.libClusteringData.ClusterSet;
import fr.lium.spkDiarization.libClusteringData.Segment;
import fr.lium.spkDiarization.libFeature.FeatureList;
import fr.lium.spkDiarization.libFeature.FeatureSet;
import fr.lium.spkDiarization.parameter.Parameter;
import fr.lium.spkDiarization.parameter.ParameterBNDiarization;
import fr.lium.spkDiarization.system.Diarization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An audio processor that runs speaker diarization on an audio stream and
 * marks the speaker segments with speech start and end signals.
 */
public class SpeakerDiarizationSpeechMarker
    extends BaseDataProcessor {

    /** The property for the minimum segment length. */
    @S4Integer(defaultValue = 0)
    public static final String PROP_MINIMUM_SEGMENT_LENGTH =
        "minimumSegmentLength";

    /** The minimum segment length. */
    private int minimumSegmentLength;

    /** The processor's output is buffered here. */
    private List<Data> outputQueue;
    
    /**
     * True means the next getData call must read the whole predecessor stream and diarize it,
     * rather than just return the next queued item.
     */
    private boolean firstCallToGetData = true;


    /**
     * Constructs a SpeechMarker.
     */
    public SpeakerDiarizationSpeechMarker() {
    	
    	initLogger();
    }


    /*
     * (non-Javadoc)
     *
     * @see edu.cmu.sphinx.util.props.Configurable
     * #newProperties(edu.cmu.sphinx.util.props.PropertySheet)
     */
    @Override
    public void newProperties(PropertySheet ps)
        throws PropertyException {
        // The minimum segment length is counted in feature frames, since segment starts and
        // lengths are used directly as frame positions in getData.
        super.newProperties(ps);
        minimumSegmentLength = ps.getInt(PROP_MINIMUM_SEGMENT_LENGTH);
    }


    /*
     * (non-Javadoc)
     *
     * @see edu.cmu.sphinx.frontend.DataProcessor#initialize()
     */
    @Override
    public void initialize() {
        super.initialize();
        // Discards any output left from an earlier stream and forces a fresh diarization pass on
        // the next getData call.
        reset();
    }


    /**
     * Resets this SpeechMarker.
     */
    private void reset() {
        outputQueue = new ArrayList<>();
        firstCallToGetData = true;
    }


    /**
     * Utility function to send a piece of data to the outputQueue.
     *
     * @param _audio the Data to send
     */
    private void sendToQueue(Data _audio) {
        outputQueue.add(_audio);
    }
    
    /**
     * Inserting shifts every later item one place to the right, which is why getData counts the
     * signals it has inserted so far.
     */
    private void sendToQueue(int _index, Data _audio) {
        outputQueue.add(_index, _audio);
    }
    
    /**
     * Fixed command line that getParameter parses for each diarization pass.
     */
    static String[] arguments = {
    	      	
    	"--fInputMask=./x.wav",
    	"--sOutputMask=./x.seg",
    	"--doCEClustering",
    	"--saveAllStep",
    	"x"
    	
    };

	private static final Logger logger = Logger.getLogger(Diarization.class.getName());
    
    
    private String[] getArguments(){
    	return arguments;
    }
    
	
	/**
	 * The feature description is set before the arguments are parsed, so every pass starts from
	 * the same feature layout.
	 */
	public static Parameter getParameter(String[] _args){
		final Parameter _parameter = new Parameter();
		_parameter.parameterInputFeature.setFeaturesDescription("audio2sphinx,1:1:0:0:0:0,13,0:0:0:0");
		_parameter.readParameters(_args);
		return _parameter;
	}
	
	/**
	 * Merges all segments into one cluster set ordered by start time; each run of
	 * consecutive segments of the same speaker becomes its own cluster.
	 */
	private ClusterSet mergeAndSortClusters(ClusterSet _unsortedClusterSet){
	
		// Performs a k-way merge: each pass of the while loop picks, across all clusters, the not
		// yet taken segment with the smallest start, with ties going to the earlier cluster.
		// Example: S0 starts {0, 200} and S1 {100} give the runs 100000_S0, 100001_S1 and
		// 100002_S0.
		final ClusterSet _sortedClusterSet = new ClusterSet();
		Cluster _sortedCluster = new Cluster("sortedCluster");
		int _isSorted = 0;
		// Holds each cluster's 1-based position of its next untaken segment. Once a position
		// reaches the cluster's length plus one, that cluster is finished.
		final int[] _currentIndexes = new int[_unsortedClusterSet.clusterGetSize()];
		final int[] _clusterLengths= new int[_currentIndexes.length];
		// Each new run gets a number counting up from here, so two runs of one speaker get
		// distinct names.
		int _speakerNamesPrefixes = 100000;
		int i=0, j=0;

		for(Cluster _cluster: _unsortedClusterSet.clusterSetValue()){

			_clusterLengths[i]=_cluster.segmentsSize();
			i++;
		}
		
		for(i=0;i<_currentIndexes.length;i++)_currentIndexes[i]=1;
		
		final int[] _currentStartTimes = new int[_currentIndexes.length];
		int _segmentPosition = 0;
		int _minimumStartTimeFound = 0;
		int _minIndex = 0;
		String _lastClusterName = "";
		String _clusterName = "";
		int _isFirstSegment = 1;

		while(_isSorted == 0){
	
			i=0;

			for(Cluster _cluster: _unsortedClusterSet.clusterSetValue()){

				// Clusters marked finished with Integer.MAX_VALUE are skipped, so they never win
				// the minimum search below.
				if(_currentStartTimes[i] < Integer.MAX_VALUE){

                	_segmentPosition = 1;
					for(Segment _segment: _cluster){ 
						
						_currentStartTimes[i] = _segment.getStart();
					
						if(_segmentPosition==_currentIndexes[i]){break;}
						_segmentPosition ++;
			        }
				}
				i++;
			}
			
			_minimumStartTimeFound = _currentStartTimes[0];
			_minIndex = 0;

			for(i=1;i<_currentStartTimes.length;i++){
			
				if(_currentStartTimes[i] < _minimumStartTimeFound){

					_minimumStartTimeFound = _currentStartTimes[i];
					_minIndex = i;
				}
			}

			i=0;

			for(Cluster _cluster: _unsortedClusterSet.clusterSetValue()){
				
				if(i==_minIndex){
				j = 1;	
	
				for(Segment _segment: _cluster){
					if(j==_currentIndexes[_minIndex]){
						if(_lastClusterName.equals(_cluster.getName()))
							_sortedCluster.addSegment(_segment);
						else{
							// The previous run is stored only when a new one starts; the very
							// first segment has no previous run to store.
							if(_isFirstSegment == 1)_isFirstSegment = 0;
							else _sortedClusterSet.putCluster(_clusterName, _sortedCluster);
							
							
							_lastClusterName = _cluster.getName();
							_clusterName = _speakerNamesPrefixes + "_" + _lastClusterName;
							_speakerNamesPrefixes++;
							_sortedCluster = new Cluster(_clusterName);
	                        _sortedCluster.setGender(_cluster.getGender());
	                        _sortedCluster.setBandwidth(_cluster.getBandwidth());
							_sortedCluster.addSegment(_segment);
						}
						_currentIndexes[_minIndex]++;
						// Marks the cluster finished once its last segment has been taken.
						if(_currentIndexes[_minIndex]==_clusterLengths[_minIndex]+1) _currentStartTimes[i] = Integer.MAX_VALUE;
						break;
					}
					j++;
				}
				break;
				}
				i++;
			}


			_isSorted = 1;
		
			for(i=0;i<_clusterLengths.length;i++){

				if(_currentIndexes[i] < _clusterLengths[i]+1){
					_isSorted =0;
					break;
				}
			}
		}

		// The loop stores a run only when the next one begins, so the final run is stored here.
		_sortedClusterSet.putCluster(_clusterName, _sortedCluster);
		
		return(_sortedClusterSet);
	}
    

    /*
     * (non-Javadoc)
     *
     * @see edu.cmu.sphinx.frontend.DataProcessor#getData()
     */
    @Override
    public Data getData()
        throws DataProcessingException {

        Data _data = null;
        
		if (firstCallToGetData) {

			firstCallToGetData = false;

			// Reads until the predecessor returns null, so the whole stream is held in memory. The
			// start and end signals queued here are placeholders that the diarization pass later
			// removes.
			while ((_data = getPredecessor().getData()) != null) {

				if (_data instanceof DataStartSignal) {
					sendToQueue(_data);
					sendToQueue(new ExtendedSpeechStartSignal());
				} else if (_data instanceof DataEndSignal) {
					sendToQueue(new SpeechEndSignal());
					sendToQueue(_data);
				} else {
					sendToQueue(_data);
				}
			}

			// A predecessor with no stream left gives null at once; so does this marker, and the
			// next call starts a new diarization pass.
			if (outputQueue.isEmpty()) {
				firstCallToGetData = true;
				return null;
			}

			try {
				
	    		SpkDiarizationLogger.setup();
	    		final Parameter _parameter = getParameter(arguments);
	    		_parameter.logCmdLine(arguments);
	    		final Diarization _diarization = new Diarization();
	    		
	    		// When the configured system is the second entry of SystemString, segments are
	    		// split at a maximum length of 1000.
	    		if(_parameter.parameterDiarization.getSystem() == ParameterBNDiarization.SystemString[1]){
	    			_parameter.parameterSegmentationSplit.setSegmentMaximumLength(1000);	
	    		}
	    		
	    		ClusterSet _referenceClusterSet = null;
	    		if(!_parameter.parameterSegmentationInputFile2.getMask().equals("")){
	    			_referenceClusterSet = MainTools.readTheSecondClusterSet(_parameter);
	    		}
	    		
	    		final ParameterBNDiarization _parameterDiarization = _parameter.parameterDiarization;
	    		final ClusterSet _clusterSet = _diarization.initialize(_parameter);
	    		// The feature list loaded here is replaced below by the frames taken from the
	    		// stream, so the pipeline works on what the predecessor delivered.
	    		final FeatureSet _featureSet = Diarization.loadFeature(_parameter, _clusterSet, _parameter.parameterInputFeature.getFeaturesDescriptorAsString());
	    		
				final FeatureList _allFeatures = new FeatureList();
				int _featureLength = -1;
				int _featureIndex = 0;
				// Walks the queue from its head up to the first DataEndSignal, which must be
				// present. Items that are neither DoubleData nor FloatData add no feature, so
				// feature number f is the f-th frame item in the queue.
				Data _feature = outputQueue.get(_featureIndex);

				while(!(_feature instanceof DataEndSignal)){

					if (_feature instanceof DoubleData) {
						final double[] _featureDataTmp = ((DoubleData) _feature).getValues();
						final float[] _featureData = new float[_featureDataTmp.length];
						for (int i = 0; i < _featureData.length; i++) { _featureData[i] = (float) _featureDataTmp[i]; }
						_allFeatures.add(_featureData);
					} else if (_feature instanceof FloatData) {
						final float _featureData[] = ((FloatData) _feature).getValues();
						if (_featureLength < 0) _featureLength = _featureData.length;
						_allFeatures.add(_featureData);
					}
					
					_featureIndex++;
					_feature = outputQueue.get(_featureIndex);
				}
					        			
				_featureSet.currentFeatureList = _allFeatures;
				final int _nbFeatures = _featureSet.getNumberOfFeatures();
				_featureSet.setCurrentShow(_parameter.show);
	    		
				if(!_parameter.parameterDiarization.isLoadInputSegmentation())
					_clusterSet.getFirstCluster().firstSegment().setLength(_nbFeatures);
	    		ClusterSet _clustersSegInit = _diarization.sanityCheck(_clusterSet, _featureSet, _parameter);
	    		final ClusterSet _clustersSeg = _diarization.segmentation("GLR", "FULL", _clustersSegInit, _featureSet, _parameter);
	    		final ClusterSet _clustersLClust = _diarization.clusteringLinear(_parameterDiarization.getThreshold("l"), _clustersSeg, _featureSet, _parameter);
	    		final ClusterSet _clustersHClust = _diarization.clustering(_parameterDiarization.getThreshold("h"), _clustersLClust, _featureSet, _parameter);
	    		final ClusterSet _clustersDClust = _diarization.decode(8, _parameterDiarization.getThreshold("d"), _clustersHClust, _featureSet, _parameter);
	    		// Passed in empty to speech and read back below as the source of environment
	    		// labels for each start signal.
	    		ClusterSet _clustersPMSClust = new ClusterSet();
				final ClusterSet _clustersSplitClust = _diarization.speech("10,10,50", _clusterSet, _clustersSegInit, _clustersDClust, _clustersPMSClust, _featureSet, _parameter);
				final ClusterSet _clustersGender = _diarization.gender(_clusterSet, _clustersSplitClust, _featureSet, _parameter);
	    		
	    		ClusterSet _mergedAndSortedClusterSet = new ClusterSet();
	
	    		if (_parameter.parameterDiarization.isCEClustering()) {
	    			
		    		final ClusterSet _clustersCLR = _diarization.speakerClustering(_parameterDiarization.getThreshold("c"), "ce", _clustersSegInit, _clustersGender, _featureSet, _parameter);	    				

		    		_mergedAndSortedClusterSet = mergeAndSortClusters(_clustersCLR);

            		if (_referenceClusterSet != null) {

	            		final DiarizationError _computeError = new DiarizationError();
	            		_computeError.scoreOfMatchedSpeakers(_referenceClusterSet,_clustersCLR);
					}
	    		} 
                else
                {
		    		_mergedAndSortedClusterSet = mergeAndSortClusters(_clustersGender);
				}

			    // Writes the speaker runs to the segmentation output mask given in the arguments.
			    MainTools.writeClusterSet(_parameter, _mergedAndSortedClusterSet, false);

				// Starts at one for the DataStartSignal at queue index 0. After the placeholder at
				// index 1 is removed, frame f sits at index f plus the number of signals before
				// it.
				int _signalsIntroducedSoFar = 1;
				String _environment = "";
				int _index = 0;

				int _previousSegmentEndTime = -1;

				ClusterSet _sortedClustersPMSClust = mergeAndSortClusters(_clustersPMSClust);
				// Flattens the environment clusters, in time order, into a list of labelled time
				// spans.
				ArrayList<EnvironmentInfoSegment> _environmentInfoSegmentList = new ArrayList<>();

				for(Cluster _cluster: _sortedClustersPMSClust.clusterSetValue()){

			        for(Segment _segment: _cluster){

				       	EnvironmentInfoSegment _environmentInfoSegment = new EnvironmentInfoSegment(_cluster.getName(), _segment.getStart(), _segment.getLength());
				        _environmentInfoSegmentList.add(_index, _environmentInfoSegment);
				        _index++;
			        }
				}
				boolean _isFirstTime = true;
				for(Cluster _cluster: _mergedAndSortedClusterSet.clusterSetValue()){

					// Starting above the minimum makes the first segment of each run close the
					// previous run and open a new one. Later segments of the same run get a new
					// end and start pair only once the run has gathered more than
					// minimumSegmentLength frames.
					int _currentLength=minimumSegmentLength + 1;
		            
					for(Segment _segment: _cluster){
						
						final int _segmentStartTime=_segment.getStart();
						final int _segmentLength=_segment.getLength();

		        		// A segment that starts at or before the previous segment's end gets no
		        		// signals, but it still moves the previous end forward.
		        		if(_previousSegmentEndTime < _segmentStartTime){
		            
							if(_isFirstTime){
								_isFirstTime = false;
								outputQueue.remove(1);								
							}
							else if(_currentLength > minimumSegmentLength){
								// Example with minimum 0: run A covers frames 0 to 99, with its
								// start at index 1, so the count is 2. Run B starts at frame 100:
								// its end signal goes to 99+1+2=102, and its start signal goes to
								// 3+100=103, just before frame 100.
								_index = _previousSegmentEndTime+1+_signalsIntroducedSoFar;
								sendToQueue(_index,new SpeechEndSignal());
	                        	_signalsIntroducedSoFar++;
							}
		            
							_index = _signalsIntroducedSoFar+_segmentStartTime;
		            
							// Takes the label of the first environment span that holds the segment
							// start. If no span holds it, the label from the last match is kept,
							// which starts out empty.
							for(int i=0; i<_environmentInfoSegmentList.size();i++){
								EnvironmentInfoSegment _environmentInfoSegment = _environmentInfoSegmentList.get(i);
								
								if(_segmentStartTime >= _environmentInfoSegment.getStartTime() && _segmentStartTime < _environmentInfoSegment.getStartTime() + _environmentInfoSegment.getDuration()){

				        			_environment = _environmentInfoSegment.getEnvironment();
				        			break;
								}
							}

							if(_currentLength > minimumSegmentLength){
								sendToQueue(_index,new ExtendedSpeechStartSignal(_cluster.getName(), _cluster.getGender(), _segment.getBandwidth(), _environment));
	                            _signalsIntroducedSoFar++;
	 							_currentLength = 0;
	                        }

		        			_currentLength += _segmentLength;
						}

		        		_previousSegmentEndTime =(_segmentStartTime+_segmentLength-1);
					}
				}
						  
				// Closes the last speaker run right after its final frame.
				_index = _previousSegmentEndTime+1+_signalsIntroducedSoFar;
				sendToQueue(_index,new SpeechEndSignal());
            	_signalsIntroducedSoFar++;
	        
				// Removes the placeholder SpeechEndSignal, which sits just before the
				// DataEndSignal.
				outputQueue.remove(outputQueue.size() - 2);
				
			} catch (DiarizationException e) {

				// Any failure is only logged. The queue is then served as it stands, still holding
				// whatever placeholders or signals were in place at that point.
				logger.log(Level.SEVERE, "Diarization error", e);
				e.printStackTrace();
								
			} catch (IOException e) {

				logger.log(Level.SEVERE, "IOExecption error", e);
				e.printStackTrace();
	
			} catch (Exception e) {

				logger.log(Level.SEVERE, "Execption error", e);
				e.printStackTrace();
			}

			// On the first call this is normally the DataStartSignal.
			_data = outputQueue.remove(0);
			return _data;
		}

		if (!outputQueue.isEmpty()) {
			
			_data = outputQueue.remove(0);
			// The stream ends with its DataEndSignal; the next call starts a new diarization pass.
			firstCallToGetData = outputQueue.isEmpty();
			return _data;
			
		} else {
			
			firstCallToGetData = true;
			return null;
		}

   }
}
